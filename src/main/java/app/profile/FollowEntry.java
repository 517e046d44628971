package app.profile;

import com.obnonex.www.obnonex.user.User;
import com.obnonex.www.obnonex.user.UserMetadata;

/**
 * One row of a paged profile list: the user, the row's key (its timestamp, the paging cursor) and
 * the viewer's follow status.
 */
public class FollowEntry extends UserMetadata {

    public FollowEntry(User profile, Integer key, int status) {
        super(profile, key, status);
    }

    public Integer getKey() {
        return getTimestamp();
    }

    public User getProfile() {
        return getUser();
    }

    public int getFollowStatus() {
        return getFollowingType();
    }
}
