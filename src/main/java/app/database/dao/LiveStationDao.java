package app.database.dao;

import androidx.lifecycle.LiveData;

import com.obnonex.www.obnonex.live.LiveStationItem;

import java.util.List;

import app.data.ConfigRecord;

/**
 * Stores live stations and looks them up by live_station_id.
 */
public interface LiveStationDao {
    void insert(ConfigRecord station);

    ConfigRecord getStation(int stationId);

    void insert(List<ConfigRecord> stations);

    void deleteAll();

    /** The first stations by row id, at most limit of them. */
    LiveData<List<LiveStationItem>> getLiveStationList(int limit);
}
