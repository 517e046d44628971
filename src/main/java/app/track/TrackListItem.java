/*
 * Holds one row's data for the track list: a Track plus a channel id, status, title and int id,
 * with plain getters and setters. Its equals drives the content check in TrackDiffCallback, so
 * every field it compares decides whether a row is redrawn.
 */
package app.track;

import com.obnonex.www.obnonex.data.Track;

public class TrackListItem {

    private String channelId;
    private String status;
    private String title;
    private int id;
    private Track track;

    public String getChannelId() {
        return channelId;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public Track getTrack() {
        return track;
    }

    @Override
    public boolean equals(Object object) {

        if(this == object) {
            return true;
        }

        if(!(object instanceof TrackListItem)) {
            return false;
        }
        TrackListItem trackListItem = (TrackListItem) object;

        // Checks the track id first, then the whole Track, then each remaining field. This item's
        // track, title, channelId and status, and the other item's track, must be non-null or a
        // NullPointerException follows.
        return track.getTrackId() == trackListItem.getTrack().getTrackId() &&
                track.equals(trackListItem.getTrack()) &&
                title.equals(trackListItem.getTitle()) &&
                channelId.equals(trackListItem.getChannelId()) &&
                status.equals(trackListItem.getStatus()) &&
                id == trackListItem.getId();

    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

}
