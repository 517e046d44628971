package com.obnonex.www.obnonex.live;

import app.data.ConfigRecord;

/**
 * A live station as the station lists show it: the live_station row.
 */
public class LiveStationItem {
    private final ConfigRecord liveStationEntity;

    public LiveStationItem(ConfigRecord liveStationEntity) {
        this.liveStationEntity = liveStationEntity;
    }

    public ConfigRecord getLiveStationEntity() {
        return liveStationEntity;
    }
}
