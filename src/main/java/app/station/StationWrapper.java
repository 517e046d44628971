package app.station;

import app.commentmodel.Station;

import com.obnonex.www.obnonex.live.LiveStationItem;

/**
 * A row of the live station list: the station and its playback state (1 loading, 2 playing).
 */
public class StationWrapper extends LiveStationItem {

    public StationWrapper(Station station, int playbackState) {
        super(station, playbackState);
    }

    public Station getStation() {
        return (Station) getLiveStationEntity();
    }

    public int getPlaybackState() {
        return getState();
    }
}
