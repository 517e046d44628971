package app.commentmodel;

import com.obnonex.www.obnonex.data.LiveStationEntity;

/**
 * A live station as the station list shows it.
 */
public class Station extends LiveStationEntity {

    public String getImageUrl() {
        return getImgUrl();
    }

    public int getStationId() {
        return getLiveStationId();
    }
}
