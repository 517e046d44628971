package app.database.dao;

import androidx.room.RoomDatabase;

import dao.ListenStatsItemDao;

/**
 * ListenStatsItemDao has no queries yet; this only ties it to the database.
 */
public final class ListenStatsItemDaoImpl implements ListenStatsItemDao {
    private final RoomDatabase __db;

    public ListenStatsItemDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
    }
}
