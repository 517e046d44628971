package app.database.dao;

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
 * Stores rows of downloaded_track_v3. Writes and deletes match on download_id, getById matches
 * track_id and getByName matches path, so the lookups key on three different columns.
 */
public final class DownloadedTrackDaoImpl implements StatsDao {
    private final o1.s_2 database;

    private final o1.k_2<ProgressRecord> insertAdapter;

    private final o1.B_2 deleteStatement;

    private final o1.B_2 updateProgressStatement;

    private final o1.B_2 updatePathStatement;

    private final o1.B_2 updateStateStatement;

    public DownloadedTrackDaoImpl(final o1.s_2 database) {
        this.database = database;
        this.insertAdapter = new o1.k_2<ProgressRecord>(database) {
            @Override
            protected String e() {
                // OR REPLACE makes save() an upsert: a row that conflicts on a unique key, such as
                // _id, is removed and the new row is inserted in its place.
                return "INSERT OR REPLACE INTO `downloaded_track_v3` (`_id`,`download_id`,`track_id`,`title`,`channel_id`,`path`,`state`,`progress`,`duration`,`fileSize`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void i(t1.l_2 stmt, ProgressRecord value) {
                bind(stmt, value);
            }

            // Placeholder order follows the column list in e(): rank to _id, startTime to
            // download_id, endTime to track_id, name to title, label to channel_id, source to
            // path, attempts to state, errors to progress, level to duration, lastUpdated to
            // fileSize. The readers below map the same pairs back.
            protected void bind(t1.l_2 stmt, ProgressRecord value) {
                // Only rank, name, label and source are null-checked; the other six getters are
                // bound directly.
                if (value.getRank() == null) {
                    stmt.W0(1);
                } else {
                    stmt.C0(1, value.getRank());
                }
                stmt.C0(2, value.getStartTime());
                stmt.C0(3, value.getEndTime());
                if (value.getName() == null) {
                    stmt.W0(4);
                } else {
                    stmt.s0(4, value.getName());
                }
                if (value.getLabel() == null) {
                    stmt.W0(5);
                } else {
                    stmt.s0(5, value.getLabel());
                }
                if (value.getSource() == null) {
                    stmt.W0(6);
                } else {
                    stmt.s0(6, value.getSource());
                }
                stmt.C0(7, value.getAttempts());
                stmt.C0(8, value.getErrors());
                stmt.C0(9, value.getLevel());
                stmt.C0(10, value.getLastUpdated());
            }
        };
        this.deleteStatement = new o1.B_2(database) {
            @Override
            public String e() {
                final String query = "DELETE FROM downloaded_track_v3 WHERE download_id=?";
                return query;
            }
        };
        this.updateProgressStatement = new o1.B_2(database) {
            @Override
            public String e() {
                // Rows are matched on download_id, so every row sharing that value is updated.
                final String query = "UPDATE downloaded_track_v3 SET state=?, progress=?, fileSize=? WHERE download_id=?";
                return query;
            }
        };
        this.updatePathStatement = new o1.B_2(database) {
            @Override
            public String e() {
                final String query = "UPDATE downloaded_track_v3 SET state=?, progress=?, path=? WHERE download_id=?";
                return query;
            }
        };
        this.updateStateStatement = new o1.B_2(database) {
            @Override
            public String e() {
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
        // One record per call. If k(r) throws, E() is skipped but i() still runs.
        database.d();
        database.e();
        try {
            insertAdapter.k(r);
            database.E();
        } finally {
            database.i();
        }
    }

    @Override
    public void update(final int state, final int progress, final int id, final long fileSize) {
        database.d();
        final t1.l_2 stmt = updateProgressStatement.b();
        stmt.C0(1, state);
        stmt.C0(2, progress);
        stmt.C0(3, fileSize);
        stmt.C0(4, id);
        // E() is reached only when w() returns normally, while i() runs either way. h(stmt) is in
        // the outer finally, so it also runs when e() throws.
        try {
            database.e();
            try {
                stmt.w();
                database.E();
            } finally {
                database.i();
            }
        } finally {
            updateProgressStatement.h(stmt);
        }
    }

    @Override
    public void update(final int state, final int progress, final String path, final long id) {
        database.d();
        final t1.l_2 stmt = updatePathStatement.b();
        stmt.C0(1, state);
        stmt.C0(2, progress);
        if (path == null) {
            stmt.W0(3);
        } else {
            stmt.s0(3, path);
        }
        stmt.C0(4, id);
        try {
            database.e();
            try {
                stmt.w();
                database.E();
            } finally {
                database.i();
            }
        } finally {
            updatePathStatement.h(stmt);
        }
    }

    @Override
    public void updateTime(final int duration, final long id) {
        database.d();
        final t1.l_2 stmt = updateStateStatement.b();
        stmt.C0(1, duration);
        stmt.C0(2, id);
        try {
            database.e();
            try {
                stmt.w();
                database.E();
            } finally {
                database.i();
            }
        } finally {
            updateStateStatement.h(stmt);
        }
    }

    @Override
    public void delete(final int id) {
        database.d();
        final t1.l_2 stmt = deleteStatement.b();
        stmt.C0(1, id);
        try {
            database.e();
            try {
                stmt.w();
                database.E();
            } finally {
                database.i();
            }
        } finally {
            deleteStatement.h(stmt);
        }
    }

    @Override
    public List getAll() {
        final String sql = "SELECT downloaded_track_v3.* " +
                ", playlist.state as playlist_state, channel.name as channel_name, channel.img_url as channel_img_url " +
                " FROM Downloaded_Track_v3 " +
                "LEFT OUTER JOIN playlist ON Downloaded_Track_v3.track_id = playlist.track_id " +
                "INNER JOIN CHANNEL ON Downloaded_Track_v3.channel_id = channel.channel_id ";
        final o1.v_2 query = o1.v_2.f(sql, 0);
        database.d();
        Cursor cursor = r1.b_2.b(database, query, false, null);
        try {
            final int indexingCursor = r1.a_2.e(cursor, "_id");
            int cursorIndex = r1.a_2.e(cursor, "download_id");
            int trackCursorIndex = r1.a_2.e(cursor, "track_id");
            int titleCursorIndex = r1.a_2.e(cursor, "title");
            int channelCursorIndex = r1.a_2.e(cursor, "channel_id");
            int pathCursorIndex = r1.a_2.e(cursor, "path");
            int stateCursorIndex = r1.a_2.e(cursor, "state");
            int progressCursorIndex = r1.a_2.e(cursor, "progress");
            int durationCursorIndex = r1.a_2.e(cursor, "duration");
            int fileSizeCursorIndex = r1.a_2.e(cursor, "fileSize");

            int playlistStateCursorIndex = r1.a_2.e(cursor, "playlist_state");
            int channelNameCursorIndex = r1.a_2.e(cursor, "channel_name");
            int channelUrlCursorIndex = r1.a_2.e(cursor, "channel_img_url");

            final List list = new ArrayList<RecordHolder>(cursor.getCount());
            while (cursor.moveToNext()) {
                final ProgressRecord item = new ProgressRecord();
                Integer tmpRank;
                if (cursor.isNull(indexingCursor)) {
                    tmpRank = null;
                } else {
                    tmpRank = cursor.getInt(indexingCursor);
                }
                item.setRank(tmpRank);
                item.setStartTime(cursor.getInt(cursorIndex));
                item.setEndTime(cursor.getInt(trackCursorIndex));
                item.setName(cursor.isNull(titleCursorIndex) ? null : cursor.getString(titleCursorIndex));
                item.setLabel(cursor.isNull(channelCursorIndex) ? null : cursor.getString(channelCursorIndex));
                item.setSource(cursor.isNull(pathCursorIndex) ? null : cursor.getString(pathCursorIndex));
                item.setAttempts(cursor.getInt(stateCursorIndex));
                item.setErrors(cursor.getInt(progressCursorIndex));
                item.setLevel(cursor.getInt(durationCursorIndex));
                item.setLastUpdated(cursor.getLong(fileSizeCursorIndex));

                // The holder takes playlist_state as index, the channel name as title and the
                // channel image URL as description.
                final RecordHolder holder = new RecordHolder();
                holder.setIndex(cursor.getInt(playlistStateCursorIndex));
                holder.setTitle(cursor.isNull(channelNameCursorIndex) ? null : cursor.getString(channelNameCursorIndex));
                holder.setDescription(cursor.isNull(channelUrlCursorIndex) ? null : cursor.getString(channelUrlCursorIndex));
                holder.setRecord(item);
                list.add(holder);
            }
            return list;
        } finally {
            cursor.close();
            query.v();
        }
    }

    @Override
    public LiveData getAllLive() {
        // The WHERE tests Downloaded_Track_v3.state, so channels with no row in state 8, 2 or 1
        // are filtered out even with the outer join. GROUP BY channel_name merges channels that
        // share a name into one row. total_downloaded_size divides each row before summing, using
        // integer arithmetic when both columns hold integers. For example, fileSize 150000000 at
        // progress 50 gives 7500000000 / 100000000 = 75, and a row whose product is below
        // 100000000 adds 0. downloaded_episode_count counts only state 8, while episode_count
        // counts every track row of the channel.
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

        final o1.v_2 query = o1.v_2.f(sql, 0);

        // The array names every table the SQL reads; keep it in step when the query changes.
        return database.m().e(new String[]{"Downloaded_Track_v3","track","channel"}, false, new Callable<List<SearchFilter>>() {
            // query.v() runs only here, not at the end of call(), so the same query object serves
            // every call.
            @Override
            protected void finalize() {
                query.v();
            }

            @Override
            public List<SearchFilter> call() {
                Cursor cursor = r1.b_2.b(database, query, false, null);
                try {
                    final List<SearchFilter> items = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final SearchFilter offers = new SearchFilter();

                        // Positions 0 to 7 follow the SELECT list: channel_name, channel_language,
                        // channel_id, channel_img_url, channel_creator, total_downloaded_size,
                        // episode_count, downloaded_episode_count. Reordering the SELECT changes
                        // what each setter receives.
                        offers.setSort(cursor.isNull(0) ? null : cursor.getString(0));
                        offers.setPage(cursor.getInt(1));
                        offers.setQuery(cursor.isNull(2) ? null : cursor.getString(2));
                        offers.setCategory(cursor.isNull(3) ? null : cursor.getString(3));
                        offers.setLimit(cursor.getInt(4));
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
        final o1.v_2 query = o1.v_2.f(sql, 1);
        query.C0(1, id);
        database.d();
        final Cursor cursor = r1.b_2.b(database, query, false, null);
        try {

            final int indexingCursor = r1.a_2.e(cursor, "_id");
            int cursorIndex = r1.a_2.e(cursor, "download_id");
            int trackCursorIndex = r1.a_2.e(cursor, "track_id");
            int titleCursorIndex = r1.a_2.e(cursor, "title");
            int channelCursorIndex = r1.a_2.e(cursor, "channel_id");
            int pathCursorIndex = r1.a_2.e(cursor, "path");
            int stateCursorIndex = r1.a_2.e(cursor, "state");
            int progressCursorIndex = r1.a_2.e(cursor, "progress");
            int durationCursorIndex = r1.a_2.e(cursor, "duration");
            int fileSizeCursorIndex = r1.a_2.e(cursor, "fileSize");

            int playlistStateCursorIndex = r1.a_2.e(cursor, "playlist_state");
            int channelNameCursorIndex = r1.a_2.e(cursor, "channel_name");
            int channelUrlCursorIndex = r1.a_2.e(cursor, "channel_img_url");

            final RecordHolder result;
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
            query.v();
        }
    }

    @Override
    public ProgressRecord getByName(final String name) {
        final String sql = "SELECT * FROM downloaded_track_v3 WHERE path=?";
        final o1.v_2 query = o1.v_2.f(sql, 1);
        if (name == null) {
            query.W0(1);
        } else {
            query.s0(1, name);
        }
        database.d();
        final Cursor cursor = r1.b_2.b(database, query, false, null);
        try {
            final int indexingCursor = r1.a_2.e(cursor, "_id");
            int cursorIndex = r1.a_2.e(cursor, "download_id");
            int trackCursorIndex = r1.a_2.e(cursor, "track_id");
            int titleCursorIndex = r1.a_2.e(cursor, "title");
            int channelCursorIndex = r1.a_2.e(cursor, "channel_id");
            int pathCursorIndex = r1.a_2.e(cursor, "path");
            int stateCursorIndex = r1.a_2.e(cursor, "state");
            int progressCursorIndex = r1.a_2.e(cursor, "progress");
            int durationCursorIndex = r1.a_2.e(cursor, "duration");
            int fileSizeCursorIndex = r1.a_2.e(cursor, "fileSize");
            final ProgressRecord result;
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
            query.v();
        }
    }
}
