package app.data;

/**
 * One row of feed_user_track: a track shown in a user's track feed, in insertion order.
 */
public class FeedUserTrack {
    private long id;
    private long trackId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }
}
