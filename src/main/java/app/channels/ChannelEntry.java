/*
 * Pairs a string key with a schedule. getId and setId use the String field named channel, and
 * getChannel and setChannel use the Schedule field named id.
 */
package app.channels;

import app.data.Schedule;

/**
 * A simple wrapper around channels. A key (id) and its underlying data (channel).
 */
public class ChannelEntry {
    private Schedule id;
    private String channel;

    public String getId() {
        return channel;
    }

    public Schedule getChannel() {
        return id;
    }

    public void setId(String id) {
        this.channel = id;
    }

    public void setChannel(Schedule channel) {
        this.id = channel;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof ChannelEntry))
            return false;

        ChannelEntry other = (ChannelEntry) obj;
        // Entries are equal only when both the key and the schedule match, and both fields must be
        // set on this entry because equals is called on them directly.
        if (!this.channel.equals(other.getId()))
            return false;

        if (!this.id.equals(other.getChannel()))
            return false;

        return true;
    }
}
