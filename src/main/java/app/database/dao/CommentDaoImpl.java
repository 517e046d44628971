package app.database.dao;

import android.database.Cursor;

import app.data.TrackInfo;
import o1.B_2;
import o1.k_2;
import o1.s_2;
import o1.v_2;
import r1.a_2;
import r1.b_2;
import t1.l_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps TrackInfo onto `comment` by position. The field names do not match the columns, so follow
 * the bind order, not the names.
 */
public final class CommentDaoImpl implements CommentDao {
    private final s_2 __db;

    private final k_2<TrackInfo> __insertionAdapterOfTrackInfo;

    private final B_2 __preparedStmtOfDeleteAll;

    public CommentDaoImpl(final s_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfTrackInfo = new k_2<TrackInfo>(__db) {
            @Override
            protected String e() {
                // nullif binds a version of 0 as NULL for `_id`. Any other version replaces the
                // row already holding that `_id`.
                return "INSERT OR REPLACE INTO `comment` (`_id`,`channel_id`,`track_id`,`body`,`user_id`,`user_name`,`comment_id`,`user_profile_pic_url`,`created_ts`,`mentions`,`parent_comment_id`,`flags`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void i(final l_2 statement, final TrackInfo value) {
                // The order is version `_id`, artist `channel_id`, duration `track_id`, album
                // `body`, year `user_id`, genre `user_name`, rating `comment_id`, url
                // `user_profile_pic_url`, position `created_ts`, codec `mentions`, timestamp
                // `parent_comment_id`, bitrate `flags`. Renumbering one side without the other
                // shifts values silently.
                statement.C0(1, value.getVersion());
                if (value.getArtist() == null) {
                    statement.W0(2);
                } else {
                    statement.s0(2, value.getArtist());
                }
                statement.C0(3, value.getDuration());
                if (value.getAlbum() == null) {
                    statement.W0(4);
                } else {
                    statement.s0(4, value.getAlbum());
                }
                statement.C0(5, value.getYear());
                if (value.getGenre() == null) {
                    statement.W0(6);
                } else {
                    statement.s0(6, value.getGenre());
                }
                statement.C0(7, value.getRating());
                if (value.getUrl() == null) {
                    statement.W0(8);
                } else {
                    statement.s0(8, value.getUrl());
                }
                statement.C0(9, value.getPosition());
                if (value.getCodec() == null) {
                    statement.W0(10);
                } else {
                    statement.s0(10, value.getCodec());
                }
                // parent_comment_id is bound from the long timestamp field and read back with
                // getLong below.
                statement.C0(11, value.getTimestamp());
                statement.C0(12, value.getBitrate());
            }
        };
        this.__preparedStmtOfDeleteAll = new B_2(__db) {
            @Override
            public String e() {
                final String query = "DELETE FROM comment";
                return query;
            }
        };
    }

    @Override
    public void insertAll(final List<TrackInfo> sheets) {
        __db.d();
        __db.e();
        try {
            __insertionAdapterOfTrackInfo.j(sheets);
            __db.E();
        } finally {
            __db.i();
        }
    }

    @Override
    public h1.e_2.c_2 getByTrackId(int id) {
        // Groups each thread together. A top-level comment (parent_comment_id 0) sorts by its own
        // comment_id, and a reply sorts by its parent's id. Within a group, newest comes first.
        // With top-level 10 at ts 100, top-level 12 at ts 150 and reply 11 to comment 10 at ts
        // 200, the order is 12, 11, 10: a reply newer than its parent is listed above it.
        final v_2 _statement = v_2.f("SELECT comment.* from comment WHERE track_id=? ORDER BY CASE WHEN parent_comment_id = 0 THEN comment_id ELSE parent_comment_id END DESC, created_ts DESC", 1);
        _statement.C0(1, id);
        return new h1.e_2.c_2() {
            @Override
            public q1.a_2 b() {
                // Every source made by b() reuses the same _statement, bound once when
                // getByTrackId was called.
                return new q1.a_2<TrackInfo>(__db, _statement, false, true, "comment") {
                    @Override
                    protected List<TrackInfo> o(final Cursor cursor) {
                        // These column names must match the INSERT list in the constructor.
                        final int _cursorIndexOfVersion = a_2.e(cursor, "_id");
                        final int _cursorIndexOfArtist = a_2.e(cursor, "channel_id");
                        final int _cursorIndexOfDuration = a_2.e(cursor, "track_id");
                        final int _cursorIndexOfAlbum = a_2.e(cursor, "body");
                        final int _cursorIndexOfYear = a_2.e(cursor, "user_id");
                        final int _cursorIndexOfGenre = a_2.e(cursor, "user_name");
                        final int _cursorIndexOfRating = a_2.e(cursor, "comment_id");
                        final int _cursorIndexOfUrl = a_2.e(cursor, "user_profile_pic_url");
                        final int _cursorIndexOfPosition = a_2.e(cursor, "created_ts");
                        final int _cursorIndexOfCodec = a_2.e(cursor, "mentions");
                        final int _cursorIndexOfTimestamp = a_2.e(cursor, "parent_comment_id");
                        final int _cursorIndexOfBitrate = a_2.e(cursor, "flags");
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
    public h1.e_2.c_2 getByChannelId(String channelId) {
        // Uses the same thread ordering as getByTrackId, filtered by channel instead of track.
        final v_2 _statement = v_2.f("SELECT comment.* from comment WHERE channel_id=? ORDER BY CASE WHEN parent_comment_id = 0 THEN comment_id ELSE parent_comment_id END DESC, created_ts DESC", 1);
        // A null channelId binds NULL. channel_id=NULL is never true in SQL, so null yields no
        // rows.
        if (channelId == null) {
            _statement.W0(1);
        } else {
            _statement.s0(1, channelId);
        }
        return new h1.e_2.c_2() {
            @Override
            public q1.a_2 b() {
                return new q1.a_2<TrackInfo>(__db, _statement, false, true, "comment") {
                    @Override
                    protected List<TrackInfo> o(final Cursor cursor) {
                        final int _cursorIndexOfVersion = a_2.e(cursor, "_id");
                        final int _cursorIndexOfArtist = a_2.e(cursor, "channel_id");
                        final int _cursorIndexOfDuration = a_2.e(cursor, "track_id");
                        final int _cursorIndexOfAlbum = a_2.e(cursor, "body");
                        final int _cursorIndexOfYear = a_2.e(cursor, "user_id");
                        final int _cursorIndexOfGenre = a_2.e(cursor, "user_name");
                        final int _cursorIndexOfRating = a_2.e(cursor, "comment_id");
                        final int _cursorIndexOfUrl = a_2.e(cursor, "user_profile_pic_url");
                        final int _cursorIndexOfPosition = a_2.e(cursor, "created_ts");
                        final int _cursorIndexOfCodec = a_2.e(cursor, "mentions");
                        final int _cursorIndexOfTimestamp = a_2.e(cursor, "parent_comment_id");
                        final int _cursorIndexOfBitrate = a_2.e(cursor, "flags");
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
        // count(comment_id) skips rows whose comment_id is NULL. A null channelId counts as 0,
        // because channel_id=NULL matches nothing.
        final v_2 _statement = v_2.f("SELECT count(comment.comment_id) from comment WHERE channel_id=?", 1);
        if (channelId == null) {
            _statement.W0(1);
        } else {
            _statement.s0(1, channelId);
        }
        __db.d();
        final Cursor _cursor = b_2.b(__db, _statement, false, null);
        try {
            final int _result;
            // A count query always returns one row. The 0 fallback only covers an empty cursor.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // The cursor is closed and v() is called even when reading the result throws.
            _cursor.close();
            _statement.v();
        }
    }

    @Override
    public int countByTrackId(int id) {
        // Counts only rows with a non-null comment_id for this track. An unknown track gives 0.
        final v_2 _statement = v_2.f("SELECT count(comment.comment_id) from comment WHERE track_id=?", 1);
        _statement.C0(1, id);
        __db.d();
        final Cursor _cursor = b_2.b(__db, _statement, false, null);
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
            _statement.v();
        }
    }

    /**
     * Returns an immutable empty list.
     */
    public static List<Class<?>> emptyList() {
        return Collections.emptyList();
    }
}
