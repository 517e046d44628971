package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;

import app.commentmodel.Station;
import app.data.ConfigRecord;
import app.station.StationWrapper;

import com.obnonex.www.obnonex.data.LiveStationEntity;

/**
 * DAO for live_station. insert runs in its own transaction. getStation returns null when no
 * station matches.
 */
public final class LiveStationDaoImpl implements LiveStationDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<ConfigRecord> stationInsertionAdapter;
    private final SharedSQLiteStatement clearStatement;

    public LiveStationDaoImpl(RoomDatabase database) {
        this.database = database;
        stationInsertionAdapter = new EntityInsertionAdapter<ConfigRecord>(database) {
            @Override
            protected String createQuery() {
                // Unlike the other inserts, _id is not wrapped in nullif. A 0 is stored as 0, and
                // only a null id binds NULL.
                return "INSERT OR REPLACE INTO `live_station` (`_id`,`live_station_id`,`name`,`description`,`url`,`img_url`,`language`,`category`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ConfigRecord item) {
                if (item.getMaxItems() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, item.getMaxItems().intValue());
                }
                statement.bindLong(2, item.getOffset());
                if (item.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, item.getName());
                }
                if (item.getKey() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, item.getKey());
                }
                if (item.getUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, item.getUrl());
                }
                if (item.getValue() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, item.getValue());
                }
                if (item.getRetries() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, item.getRetries().intValue());
                }
                statement.bindLong(8, item.getRevision());
            }
        };
        clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM live_station";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(ConfigRecord station) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            stationInsertionAdapter.insert(station);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insert(List<? extends ConfigRecord> stations) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            stationInsertionAdapter.insert(stations);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = clearStatement.acquire();
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearStatement.release(statement);
        }
    }

    @Override
    public LiveStationEntity getStation(int stationId) {
        // If several rows share the live_station_id, only the first one the cursor yields is
        // returned.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from live_station where live_station_id=?", 1);
        query.bindLong(1, stationId);
        database.assertNotSuspendingTransaction();
        LiveStationEntity station = null;
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Indices are resolved before moveToFirst. A schema mismatch therefore throws even
            // when no station matches.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int liveStationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "live_station_id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int imgUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "img_url");
            int languageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "language");
            int categoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            if (cursor.moveToFirst()) {
                station = new LiveStationEntity();
                station.setMaxItems(cursor.isNull(idIndex) ? null : Integer.valueOf(cursor.getInt(idIndex)));
                station.setOffset(cursor.getInt(liveStationIdIndex));
                station.setName(cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex));
                station.setKey(cursor.isNull(descriptionIndex) ? null : cursor.getString(descriptionIndex));
                station.setUrl(cursor.isNull(urlIndex) ? null : cursor.getString(urlIndex));
                station.setValue(cursor.isNull(imgUrlIndex) ? null : cursor.getString(imgUrlIndex));
                station.setRetries(cursor.isNull(languageIndex) ? null : Integer.valueOf(cursor.getInt(languageIndex)));
                station.setRevision(cursor.getInt(categoryIndex));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return station;
    }

    /**
     * Live stations are queued under their live_station_id as track_id, so the playlist row of a
     * station gives its state; a station not in the playlist has state 0.
     */
    @Override
    public LiveData<List<StationWrapper>> getStationsByCategory(int category) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select live_station.*, playlist.state as playlist_state from live_station left outer join playlist on live_station.live_station_id = playlist.track_id where live_station.category = ? order by live_station.name", 1);
        query.bindLong(1, category);
        return database.getInvalidationTracker().createLiveData(new String[]{"live_station", "playlist"}, false, () -> {
            Cursor cursor = DBUtil.query(database, query, false, null);
            try {
                List<StationWrapper> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    Station station = new Station();
                    station.setMaxItems(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                    station.setLiveStationId(cursor.getInt(cursor.getColumnIndexOrThrow("live_station_id")));
                    station.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                    station.setKey(cursor.getString(cursor.getColumnIndexOrThrow("description")));
                    station.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                    station.setImgUrl(cursor.getString(cursor.getColumnIndexOrThrow("img_url")));
                    station.setLanguage(cursor.getInt(cursor.getColumnIndexOrThrow("language")));
                    station.setRevision(cursor.getInt(cursor.getColumnIndexOrThrow("category")));
                    int state = cursor.getInt(cursor.getColumnIndexOrThrow("playlist_state"));
                    result.add(new StationWrapper(station, state));
                }
                return result;
            } finally {
                cursor.close();
            }
        });
    }
}
