/*
 * Room data-access implementation for the downloaded_track_v3 table. It writes whole
 * ProgressRecord rows, changes state, progress, size or path on rows keyed by download_id, deletes
 * by download_id, and reads rows back joined with playlist and channel data. Each write runs in
 * its own transaction, using either the insertion adapter or one of four shared statements built
 * in the constructor and reused across calls. Reads rebuild ProgressRecord objects with the same
 * column-to-property mapping the insert uses, and wrap them in RecordHolder together with the
 * playlist state and the channel name and image URL. getAllLive instead returns a LiveData of
 * per-channel summaries that Room re-queries when the downloaded track, track or channel tables
 * change.
 */
package app.database.dao;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.data.ProgressRecord;
import app.data.RecordHolder;
import app.data.SearchFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * One instance holds a single adapter and four shared statements, so concurrent callers reuse
 * those objects; the read methods build a fresh query on every call.
 */
public final class DownloadedTrackDaoImpl implements StatsDao {
    /**
     * Used for every statement, query, transaction and invalidation-tracker lookup in this class.
     */
    private final RoomDatabase database;

    /**
     * Writes a whole ProgressRecord with INSERT OR REPLACE; only save uses it.
     */
    private final EntityInsertionAdapter<ProgressRecord> insertAdapter;

    /**
     * Deletes rows by download_id; used by delete.
     */
    private final SharedSQLiteStatement deleteStatement;

    /**
     * Sets state, progress and fileSize by download_id; used by insert.
     */
    private final SharedSQLiteStatement updateProgressStatement;

    /**
     * Sets state, progress and path by download_id; used by update.
     */
    private final SharedSQLiteStatement updatePathStatement;

    /**
     * Sets only state by download_id; used by updateTime.
     */
    private final SharedSQLiteStatement updateStateStatement;

    public DownloadedTrackDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<ProgressRecord>(database) {
            @Override
            protected String createQuery() {
                // OR REPLACE means a row that clashes on a unique or primary key is removed and
                // this one is written in its place, instead of the insert failing.
                return "INSERT OR REPLACE INTO `downloaded_track_v3` (`_id`,`download_id`,`track_id`,`title`,`channel_id`,`path`,`state`,`progress`,`duration`,`fileSize`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            // Maps properties to columns in order: rank to _id, startTime to download_id, endTime
            // to track_id, name to title, label to channel_id, source to path, attempts to state,
            // errors to progress, level to duration, lastUpdated to fileSize. The read methods
            // below reverse this same mapping.
            protected void bind(SupportSQLiteStatement stmt, ProgressRecord value) {
                // A null rank binds SQL NULL into _id rather than a number.
                if (value.getRank() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getRank());
                }
                stmt.bindLong(2, value.getStartTime());
                stmt.bindLong(3, value.getEndTime());
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                if (value.getLabel() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLabel());
                }
                if (value.getSource() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getSource());
                }
                stmt.bindLong(7, value.getAttempts());
                stmt.bindLong(8, value.getErrors());
                stmt.bindLong(9, value.getLevel());
                stmt.bindLong(10, value.getLastUpdated());
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM downloaded_track_v3 WHERE download_id=?";
                return query;
            }
        };
        this.updateProgressStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "UPDATE downloaded_track_v3 SET state=?, progress=?, fileSize=? WHERE download_id=?";
                return query;
            }
        };
        this.updatePathStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "UPDATE downloaded_track_v3 SET state=?, progress=?, path=? WHERE download_id=?";
                return query;
            }
        };
        this.updateStateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "UPDATE downloaded_track_v3 SET state=? WHERE download_id=?";
                return query;
            }
        };
    }

    // This DAO needs no type converters.
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void save(final ProgressRecord r) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        // setTransactionSuccessful is reached only if the insert returns normally; otherwise
        // endTransaction in finally rolls the write back.
        database.beginTransaction();
        try {
            insertAdapter.insert(r);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insert(final int state, final int progress, final int id, final long fileSize) {
        database.assertNotSuspendingTransaction();
        // Takes the shared compiled statement; the release in the outer finally hands it back even
        // if the update throws.
        final SupportSQLiteStatement stmt = updateProgressStatement.acquire();
        stmt.bindLong(1, state);
        stmt.bindLong(2, progress);
        stmt.bindLong(3, fileSize);
        // id is bound last because download_id is the fourth placeholder, after the three SET
        // values.
        stmt.bindLong(4, id);
        try {
            database.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            updateProgressStatement.release(stmt);
        }
    }

    @Override
    public void update(final int state, final int progress, final String path, final long id) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement stmt = updatePathStatement.acquire();
        stmt.bindLong(1, state);
        stmt.bindLong(2, progress);
        if (path == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, path);
        }
        stmt.bindLong(4, id);
        try {
            database.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            updatePathStatement.release(stmt);
        }
    }

    @Override
    public void updateTime(final int duration, final long id) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement stmt = updateStateStatement.acquire();
        stmt.bindLong(1, duration);
        stmt.bindLong(2, id);
        try {
            database.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            updateStateStatement.release(stmt);
        }
    }

    @Override
    public void delete(final int id) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement stmt = deleteStatement.acquire();
        stmt.bindLong(1, id);
        try {
            database.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteStatement.release(stmt);
        }
    }

    @Override
    public List getAll() {
        final String sql = "SELECT downloaded_track_v3.* " +
                ", playlist.state as playlist_state, channel.name as channel_name, channel.img_url as channel_img_url " +
                " FROM Downloaded_Track_v3 " +
                "LEFT OUTER JOIN playlist ON Downloaded_Track_v3.track_id = playlist.track_id " +
                "INNER JOIN CHANNEL ON Downloaded_Track_v3.channel_id = channel.channel_id ";
        // No bind arguments. The query is released in finally, after the cursor is closed.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotSuspendingTransaction();
        // false means the cursor is used directly rather than copied into memory; null means no
        // cancellation signal.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // getColumnIndexOrThrow throws if a column is missing, so renaming a column in the SQL
            // fails here at read time rather than silently.
            final int indexingCursor = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int cursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_id");
            int trackCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "track_id");
            int titleCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int channelCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel_id");
            int pathCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "path");
            int stateCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int progressCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
            int durationCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int fileSizeCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileSize");

            int playlistStateCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlist_state");
            int channelNameCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel_name");
            int channelUrlCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel_img_url");

            final List list = new ArrayList<RecordHolder>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ProgressRecord item = new ProgressRecord();
                Integer tmpRank;
                // _id is read into a nullable Integer, so a NULL stays null instead of being read
                // as a number.
                if (cursor.isNull(indexingCursor)) {
                    tmpRank = null;
                } else {
                    tmpRank = cursor.getInt(indexingCursor);
                }
                item.setRank(tmpRank);
                // Reverses the bind mapping: download_id to startTime, track_id to endTime, and so
                // on down to fileSize to lastUpdated, which is read as a long.
                item.setStartTime(cursor.getInt(cursorIndex));
                item.setEndTime(cursor.getInt(trackCursorIndex));
                item.setName(cursor.isNull(titleCursorIndex) ? null : cursor.getString(titleCursorIndex));
                item.setLabel(cursor.isNull(channelCursorIndex) ? null : cursor.getString(channelCursorIndex));
                item.setSource(cursor.isNull(pathCursorIndex) ? null : cursor.getString(pathCursorIndex));
                item.setAttempts(cursor.getInt(stateCursorIndex));
                item.setErrors(cursor.getInt(progressCursorIndex));
                item.setLevel(cursor.getInt(durationCursorIndex));
                item.setLastUpdated(cursor.getLong(fileSizeCursorIndex));

                final RecordHolder holder = new RecordHolder();
                // playlist_state comes from the LEFT JOIN; the channel columns come from the INNER
                // JOIN.
                holder.setIndex(cursor.getInt(playlistStateCursorIndex));
                holder.setTitle(cursor.isNull(channelNameCursorIndex) ? null : cursor.getString(channelNameCursorIndex));
                holder.setDescription(cursor.isNull(channelUrlCursorIndex) ? null : cursor.getString(channelUrlCursorIndex));
                holder.setRecord(item);
                list.add(holder);
            }
            return list;
        } finally {
            // The cursor is closed first; then the query goes back to Room's pool and must not be
            // used again.
            cursor.close();
            query.release();
        }
    }

    @Override
    public LiveData getAllLive() {
        final String sql = "SELECT " +
                "channel.name as channel_name, channel.language as channel_language, channel.channel_id as channel_id, " +
                "channel.img_url as channel_img_url, channel.creator as channel_creator, " +
                "( " +
                "SELECT SUM((Downloaded_Track_v3.fileSize * Downloaded_Track_v3.progress)/(100*1000*1000)) " +
                "FROM Downloaded_Track_v3 WHERE Downloaded_Track_v3.channel_id=channel.channel_id" +
                ") as total_downloaded_size, " +
                "( " +
                "SELECT COUNT(*) FROM track WHERE track.channel_id=channel.channel_id " +
                ") as episode_count, " +
                "( " +
                "SELECT COUNT(*) FROM Downloaded_Track_v3 WHERE (Downloaded_Track_v3.channel_id=channel.channel_id AND Downloaded_Track_v3.state  = 8 )" +
                ")  as downloaded_episode_count " +
                " FROM channel " +
                "LEFT OUTER JOIN Downloaded_Track_v3 ON Downloaded_Track_v3.channel_id=channel.channel_id " +
                "WHERE ( Downloaded_Track_v3.state  = 8 OR Downloaded_Track_v3.state  = 2 OR Downloaded_Track_v3.state  = 1 )  " +
                "GROUP BY channel_name " +
                " ORDER BY channel_name";

        // Acquired once and kept for the LiveData's whole lifetime, not once per query run.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);

        // createLiveData re-runs call() whenever any of the listed tables is invalidated while the
        // LiveData has observers; false means the call runs outside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"Downloaded_Track_v3","track","channel"}, false, new Callable<List<SearchFilter>>() {
            // query.release() runs only here, not at the end of call(), so the same query object serves
            // every call.
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<SearchFilter> call() {
                // Each run opens a new cursor on the same shared query and closes it in finally.
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    final List<SearchFilter> items = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final SearchFilter offers = new SearchFilter();

                        // Columns are read by position in SELECT order: 0 name, 1 language, 2
                        // channel_id, 3 img_url, 4 creator, 5 size sum, 6 episode count, 7
                        // downloaded count. Adding or reordering SELECT columns shifts every index
                        // after the change.
                        offers.setSort(cursor.isNull(0) ? null : cursor.getString(0));
                        offers.setPage(cursor.getInt(1));
                        offers.setQuery(cursor.isNull(2) ? null : cursor.getString(2));
                        offers.setCategory(cursor.isNull(3) ? null : cursor.getString(3));
                        offers.setLimit(cursor.getInt(4));
                        // The size sum is read as a double; it is the only non-int, non-string
                        // value here.
                        offers.setScore(cursor.getDouble(5));
                        offers.setStartIndex(cursor.getInt(6));
                        offers.setEndIndex(cursor.getInt(7));
                        items.add(offers);
                    }
                    return items;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public RecordHolder getById(final int id) {
        final String sql = "SELECT downloaded_track_v3.* " +
                ", playlist.state as playlist_state, channel.name as channel_name, channel.img_url as channel_img_url" +
                " FROM Downloaded_Track_v3 " +
                "LEFT OUTER JOIN playlist ON Downloaded_Track_v3.track_id = playlist.track_id " +
                "INNER JOIN CHANNEL ON Downloaded_Track_v3.channel_id = channel.channel_id " +
                "WHERE Downloaded_Track_v3.track_id=?";
        // One placeholder, filled with id on the next line.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        query.bindLong(1, id);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, query, false, null);
        try {

            final int indexingCursor = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int cursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_id");
            int trackCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "track_id");
            int titleCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int channelCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel_id");
            int pathCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "path");
            int stateCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int progressCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
            int durationCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int fileSizeCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileSize");

            int playlistStateCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlist_state");
            int channelNameCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel_name");
            int channelUrlCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel_img_url");

            final RecordHolder result;
            // Only the first row is used. Extra rows, for example from several playlist rows for
            // one track, are ignored.
            if (cursor.moveToFirst()) {
                final ProgressRecord item = new ProgressRecord();
                Integer tmpId;
                if (cursor.isNull(indexingCursor)) {
                    tmpId = null;
                } else {
                    tmpId = cursor.getInt(indexingCursor);
                }
                item.setRank(tmpId);
                item.setStartTime(cursor.getInt(cursorIndex));
                item.setEndTime(cursor.getInt(trackCursorIndex));
                item.setName(cursor.isNull(titleCursorIndex) ? null : cursor.getString(titleCursorIndex));
                item.setLabel(cursor.isNull(channelCursorIndex) ? null : cursor.getString(channelCursorIndex));
                item.setSource(cursor.isNull(pathCursorIndex) ? null : cursor.getString(pathCursorIndex));
                item.setAttempts(cursor.getInt(stateCursorIndex));
                item.setErrors(cursor.getInt(progressCursorIndex));
                item.setLevel(cursor.getInt(durationCursorIndex));
                item.setLastUpdated(cursor.getLong(fileSizeCursorIndex));
                result = new RecordHolder();
                result.setIndex(cursor.getInt(playlistStateCursorIndex));
                result.setTitle(cursor.isNull(channelNameCursorIndex) ? null : cursor.getString(channelNameCursorIndex));
                result.setDescription(cursor.isNull(channelUrlCursorIndex) ? null : cursor.getString(channelUrlCursorIndex));
                result.setRecord(item);
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public ProgressRecord getByName(final String name) {
        final String sql = "SELECT * FROM downloaded_track_v3 WHERE path=?";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        // Binding NULL makes the condition path=NULL, which SQL never treats as true, so a null
        // name always yields null.
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            final int indexingCursor = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int cursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "download_id");
            int trackCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "track_id");
            int titleCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int channelCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "channel_id");
            int pathCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "path");
            int stateCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            int progressCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progress");
            int durationCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int fileSizeCursorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fileSize");
            final ProgressRecord result;
            // Mapping is the same as in getAll, without the RecordHolder wrapper.
            if (cursor.moveToFirst()) {
                result = new ProgressRecord();
                Integer tmpId;
                if (cursor.isNull(indexingCursor)) {
                    tmpId = null;
                } else {
                    tmpId = cursor.getInt(indexingCursor);
                }
                result.setRank(tmpId);
                result.setStartTime(cursor.getInt(cursorIndex));
                result.setEndTime(cursor.getInt(trackCursorIndex));
                result.setName(cursor.isNull(titleCursorIndex) ? null : cursor.getString(titleCursorIndex));
                result.setLabel(cursor.isNull(channelCursorIndex) ? null : cursor.getString(channelCursorIndex));
                result.setSource(cursor.isNull(pathCursorIndex) ? null : cursor.getString(pathCursorIndex));
                result.setAttempts(cursor.getInt(stateCursorIndex));
                result.setErrors(cursor.getInt(progressCursorIndex));
                result.setLevel(cursor.getInt(durationCursorIndex));
                result.setLastUpdated(cursor.getLong(fileSizeCursorIndex));
            } else {
                result = null;
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
