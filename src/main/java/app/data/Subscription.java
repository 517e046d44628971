/*
 * Links a Track channel, a User profile and Schedule details with an int version that starts at 0;
 * equality needs a non-null channel.
 */
package app.data;

import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;

public class Subscription {

    private int version = 0;
    private Schedule details;
    private User profile;
    private Track channel;

    public Schedule getDetails() {
        return details;
    }

    public int getVersion() {
        return version;
    }

    public Track getChannel() {
        return channel;
    }

    public User getProfile() {
        return profile;
    }

    public void setDetails(Schedule details) {
        this.details = details;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setChannel(Track channel) {
        this.channel = channel;
    }

    public void setProfile(User profile) {
        this.profile = profile;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Subscription)) return false;

        Subscription s = (Subscription) obj;
        // A null channel makes even two field-for-field copies unequal, while details and profile
        // match when both are null. The comparison relies on Track.equals, Schedule.equals and
        // User.equals.
        return channel != null
                && channel.equals(s.channel)
                && version == s.version
                && (details == null ? s.details == null : details.equals(s.details))
                && (profile == null ? s.profile == null : profile.equals(s.profile));
    }
}
