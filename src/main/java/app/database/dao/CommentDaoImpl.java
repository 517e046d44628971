/*
 * Implementation of CommentDao over the `comment` table, storing each row as a TrackInfo. Bulk
 * inserts run in one transaction through a reusable insert adapter. The two paged queries return
 * DataSource.Factory objects whose LimitOffsetDataSource loads pages with LIMIT and OFFSET and
 * invalidates itself when `comment` changes. The two count queries run synchronously on the
 * calling thread. Both paged queries share one ordering that keeps replies next to their parent,
 * and one column-to-field pairing that mirrors the insert adapter's bindings.
 */
package app.database.dao;

import androidx.paging.DataSource;
import androidx.room.paging.LimitOffsetDataSource;

import android.database.Cursor;

import app.data.TrackInfo;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommentDaoImpl implements CommentDao {
    /**
     * Database shared by every statement and data source built in this class.
     */
    private final RoomDatabase __db;

    /**
     * Compiled once per instance and reused for every insertAll call.
     */
    private final EntityInsertionAdapter<TrackInfo> __insertionAdapterOfTrackInfo;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public CommentDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTrackInfo = new EntityInsertionAdapter<TrackInfo>(__db) {
            @Override
            protected String createQuery() {
                // Twelve columns are bound by position. nullif turns a 0 from getVersion into NULL
                // for `_id`, while any other value is written as it is. INSERT OR REPLACE replaces
                // a row whose key clashes instead of failing.
                return "INSERT OR REPLACE INTO `comment` (`_id`,`channel_id`,`track_id`,`body`,`user_id`,`user_name`,`comment_id`,`user_profile_pic_url`,`created_ts`,`mentions`,`parent_comment_id`,`flags`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final TrackInfo value) {
                // Pairing used by bind and mirrored by both convertRows bodies: `_id` from
                // getVersion, `channel_id` from getArtist, `track_id` from getDuration, `body`
                // from getAlbum, `user_id` from getYear, `user_name` from getGenre, `comment_id`
                // from getRating, `user_profile_pic_url` from getUrl, `created_ts` from
                // getPosition, `mentions` from getCodec, `parent_comment_id` from getTimestamp,
                // `flags` from getBitrate. Adding or moving a column means changing createQuery,
                // this method and both convertRows bodies together.
                statement.bindLong(1, value.getVersion());
                // Null text fields are bound as SQL NULL, since bindString does not accept null.
                if (value.getArtist() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getArtist());
                }
                statement.bindLong(3, value.getDuration());
                if (value.getAlbum() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getAlbum());
                }
                statement.bindLong(5, value.getYear());
                if (value.getGenre() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getGenre());
                }
                statement.bindLong(7, value.getRating());
                if (value.getUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getUrl());
                }
                statement.bindLong(9, value.getPosition());
                if (value.getCodec() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getCodec());
                }
                // A 0 bound to parent_comment_id makes the paged queries treat the row as a
                // top-level comment.
                statement.bindLong(11, value.getTimestamp());
                statement.bindLong(12, value.getBitrate());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM comment";
                return query;
            }
        };
    }

    @Override
    public void insertAll(final List<TrackInfo> sheets) {
        // Room check that fails fast if this is called inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // One transaction covers the whole list, so a failing row rolls back the rows before it;
        // an empty list commits nothing.
        __db.beginTransaction();
        try {
            __insertionAdapterOfTrackInfo.insert(sheets);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public DataSource.Factory getByTrackId(int id) {
        // Rows are grouped by thread. A top-level comment (parent_comment_id 0) sorts by its own
        // comment_id and a reply by its parent's; groups come highest id first, and within a group
        // a newer created_ts comes first. Example: top-level 10 at ts 100, reply 11 to 10 at ts
        // 200, and top-level 12 at ts 150 give keys 10, 10 and 12, so the order is 12, then 11,
        // then 10. A reply newer than its parent is listed above it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT comment.* from comment WHERE track_id=? ORDER BY CASE WHEN parent_comment_id = 0 THEN comment_id ELSE parent_comment_id END DESC, created_ts DESC", 1);
        // Bound once here; every data source that the factory creates reuses this bound statement.
        _statement.bindLong(1, id);
        // Paging calls create() each time the previous data source is invalidated, so it may run
        // many times over the factory's life.
        return new DataSource.Factory() {
            @Override
            public LimitOffsetDataSource create() {
                // The arguments mean no transaction around page loads, observer registration on,
                // and `comment` as the watched table. Any write to `comment` therefore invalidates
                // this data source, and paging asks the factory for a new one. Each page is read
                // by adding LIMIT and OFFSET to the query above.
                return new LimitOffsetDataSource<TrackInfo>(__db, _statement, false, true, "comment") {
                    @Override
                    protected List<TrackInfo> convertRows(final Cursor cursor) {
                        // Column indexes are resolved by name on each page's cursor before any row
                        // is read; a missing column throws. The names pair with TrackInfo setters
                        // exactly as the insert adapter binds them.
                        final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                        final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(cursor, "channel_id");
                        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "track_id");
                        final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(cursor, "body");
                        final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                        final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(cursor, "user_name");
                        final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(cursor, "comment_id");
                        final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(cursor, "user_profile_pic_url");
                        final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "created_ts");
                        final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(cursor, "mentions");
                        final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "parent_comment_id");
                        final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
                        // Pre-sized to the page's row count; a page past the end gives an empty
                        // list.
                        final List<TrackInfo> _result = new ArrayList<TrackInfo>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final TrackInfo _item;
                            _item = new TrackInfo();
                            final int _tmpVersion;
                            _tmpVersion = cursor.getInt(_cursorIndexOfVersion);
                            _item.setVersion(_tmpVersion);
                            final String _tmpArtist;
                            // Nullable text columns go through isNull so that SQL NULL becomes a
                            // null field.
                            if (cursor.isNull(_cursorIndexOfArtist)) {
                                _tmpArtist = null;
                            } else {
                                _tmpArtist = cursor.getString(_cursorIndexOfArtist);
                            }
                            _item.setArtist(_tmpArtist);
                            final int _tmpDuration;
                            _tmpDuration = cursor.getInt(_cursorIndexOfDuration);
                            _item.setDuration(_tmpDuration);
                            final String _tmpAlbum;
                            if (cursor.isNull(_cursorIndexOfAlbum)) {
                                _tmpAlbum = null;
                            } else {
                                _tmpAlbum = cursor.getString(_cursorIndexOfAlbum);
                            }
                            _item.setAlbum(_tmpAlbum);
                            final int _tmpYear;
                            _tmpYear = cursor.getInt(_cursorIndexOfYear);
                            _item.setYear(_tmpYear);
                            final String _tmpGenre;
                            if (cursor.isNull(_cursorIndexOfGenre)) {
                                _tmpGenre = null;
                            } else {
                                _tmpGenre = cursor.getString(_cursorIndexOfGenre);
                            }
                            _item.setGenre(_tmpGenre);
                            final int _tmpRating;
                            _tmpRating = cursor.getInt(_cursorIndexOfRating);
                            _item.setRating(_tmpRating);
                            final String _tmpUrl;
                            if (cursor.isNull(_cursorIndexOfUrl)) {
                                _tmpUrl = null;
                            } else {
                                _tmpUrl = cursor.getString(_cursorIndexOfUrl);
                            }
                            _item.setUrl(_tmpUrl);
                            final int _tmpPosition;
                            // created_ts is read as an int into setPosition; parent_comment_id
                            // below is read as a long into setTimestamp.
                            _tmpPosition = cursor.getInt(_cursorIndexOfPosition);
                            _item.setPosition(_tmpPosition);
                            final String _tmpCodec;
                            if (cursor.isNull(_cursorIndexOfCodec)) {
                                _tmpCodec = null;
                            } else {
                                _tmpCodec = cursor.getString(_cursorIndexOfCodec);
                            }
                            _item.setCodec(_tmpCodec);
                            final long _tmpTimestamp;
                            _tmpTimestamp = cursor.getLong(_cursorIndexOfTimestamp);
                            _item.setTimestamp(_tmpTimestamp);
                            final int _tmpBitrate;
                            _tmpBitrate = cursor.getInt(_cursorIndexOfBitrate);
                            _item.setBitrate(_tmpBitrate);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    @Override
    public DataSource.Factory getByChannelId(String channelId) {
        // Same ordering as getByTrackId, filtered by channel instead of track.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT comment.* from comment WHERE channel_id=? ORDER BY CASE WHEN parent_comment_id = 0 THEN comment_id ELSE parent_comment_id END DESC, created_ts DESC", 1);
        // A null channelId binds NULL, and `channel_id = NULL` is never true in SQL, so null
        // yields an empty list rather than an error.
        if (channelId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, channelId);
        }
        // The factory and its data sources behave as in getByTrackId and share this bound
        // statement.
        return new DataSource.Factory() {
            @Override
            public LimitOffsetDataSource create() {
                return new LimitOffsetDataSource<TrackInfo>(__db, _statement, false, true, "comment") {
                    @Override
                    protected List<TrackInfo> convertRows(final Cursor cursor) {
                        // This mapping duplicates the convertRows body in getByTrackId; any change
                        // to the column set must be made in both.
                        final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                        final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(cursor, "channel_id");
                        final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(cursor, "track_id");
                        final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(cursor, "body");
                        final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                        final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(cursor, "user_name");
                        final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(cursor, "comment_id");
                        final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(cursor, "user_profile_pic_url");
                        final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "created_ts");
                        final int _cursorIndexOfCodec = CursorUtil.getColumnIndexOrThrow(cursor, "mentions");
                        final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(cursor, "parent_comment_id");
                        final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
                        final List<TrackInfo> _result = new ArrayList<TrackInfo>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final TrackInfo _item;
                            _item = new TrackInfo();
                            final int _tmpVersion;
                            _tmpVersion = cursor.getInt(_cursorIndexOfVersion);
                            _item.setVersion(_tmpVersion);
                            final String _tmpArtist;
                            if (cursor.isNull(_cursorIndexOfArtist)) {
                                _tmpArtist = null;
                            } else {
                                _tmpArtist = cursor.getString(_cursorIndexOfArtist);
                            }
                            _item.setArtist(_tmpArtist);
                            final int _tmpDuration;
                            _tmpDuration = cursor.getInt(_cursorIndexOfDuration);
                            _item.setDuration(_tmpDuration);
                            final String _tmpAlbum;
                            if (cursor.isNull(_cursorIndexOfAlbum)) {
                                _tmpAlbum = null;
                            } else {
                                _tmpAlbum = cursor.getString(_cursorIndexOfAlbum);
                            }
                            _item.setAlbum(_tmpAlbum);
                            final int _tmpYear;
                            _tmpYear = cursor.getInt(_cursorIndexOfYear);
                            _item.setYear(_tmpYear);
                            final String _tmpGenre;
                            if (cursor.isNull(_cursorIndexOfGenre)) {
                                _tmpGenre = null;
                            } else {
                                _tmpGenre = cursor.getString(_cursorIndexOfGenre);
                            }
                            _item.setGenre(_tmpGenre);
                            final int _tmpRating;
                            _tmpRating = cursor.getInt(_cursorIndexOfRating);
                            _item.setRating(_tmpRating);
                            final String _tmpUrl;
                            if (cursor.isNull(_cursorIndexOfUrl)) {
                                _tmpUrl = null;
                            } else {
                                _tmpUrl = cursor.getString(_cursorIndexOfUrl);
                            }
                            _item.setUrl(_tmpUrl);
                            final int _tmpPosition;
                            _tmpPosition = cursor.getInt(_cursorIndexOfPosition);
                            _item.setPosition(_tmpPosition);
                            final String _tmpCodec;
                            if (cursor.isNull(_cursorIndexOfCodec)) {
                                _tmpCodec = null;
                            } else {
                                _tmpCodec = cursor.getString(_cursorIndexOfCodec);
                            }
                            _item.setCodec(_tmpCodec);
                            final long _tmpTimestamp;
                            _tmpTimestamp = cursor.getLong(_cursorIndexOfTimestamp);
                            _item.setTimestamp(_tmpTimestamp);
                            final int _tmpBitrate;
                            _tmpBitrate = cursor.getInt(_cursorIndexOfBitrate);
                            _item.setBitrate(_tmpBitrate);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    @Override
    public int countByChannelId(String channelId) {
        // count(comment_id) counts matching rows whose comment_id is not NULL, so it can be lower
        // than the number of matching rows when that column holds NULL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(comment.comment_id) from comment WHERE channel_id=?", 1);
        // As in getByChannelId, null matches no row, so the count is 0.
        if (channelId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, channelId);
        }
        // Runs synchronously on the calling thread, unlike the paged queries.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // The aggregate yields one row; the 0 fallback covers a cursor with none.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, both in finally. The
            // statement is used only once, so it can go back to Room's pool at once, unlike the
            // statements held by the paged queries.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int countByTrackId(int id) {
        // Same as countByChannelId but matched on track_id; an id with no comments gives 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(comment.comment_id) from comment WHERE track_id=?", 1);
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the shared immutable empty list from Collections.
     */
    public static List<Class<?>> emptyList() {
        return Collections.emptyList();
    }
}
