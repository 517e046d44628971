package app.database.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.station.StationWrapper;

import app.data.ConfigRecord;

/**
 * Stores live stations and looks them up by live_station_id.
 */
public interface LiveStationDao {
    void insert(ConfigRecord station);

    com.obnonex.www.obnonex.data.LiveStationEntity getStation(int stationId);

    void insert(List<? extends ConfigRecord> stations);

    void deleteAll();

    /** The stations of one category with the state of their playlist entry, watched. */
    LiveData<List<StationWrapper>> getStationsByCategory(int category);
}
