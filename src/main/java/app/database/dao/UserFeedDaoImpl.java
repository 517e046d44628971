/*
 * Keeps the user_feed table, whose rows pair a user_id with a metadata_track_id and a creation
 * time, and pages one user's feed joined with track, user and playlist data. Each write runs
 * through a prebuilt statement inside its own transaction: list inserts replace conflicting rows,
 * single inserts skip them, and three deletes remove rows by user, by track or by age.
 * getFollowState counts a user's rows, so it reflects the inserts and deletes directly. The paged
 * reader returns a factory whose data sources reload when any of the four joined tables changes.
 */
package app.database.dao;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.Converters;
import app.data.SyncRecord;
import app.track.TrackListItem;

import android.database.Cursor;

import com.obnonex.www.obnonex.data.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * SyncRecord maps to user_feed as follows: retries to _id, lastSeen to user_id, priority to
 * metadata_track_id and createdAt to time_created.
 */
public final class UserFeedDaoImpl implements UserDao {
    private final RoomDatabase database;

    /**
     * Used by insertAll; OR REPLACE deletes a row that conflicts on a key and writes the new one
     * in its place.
     */
    private final EntityInsertionAdapter insertReplaceStatement;

    /**
     * Used by insertUser; OR IGNORE leaves an existing conflicting row as it is and reports no
     * error.
     */
    private final EntityInsertionAdapter insertIgnoreStatement;

    /**
     * Deletes every feed row of one user; run by setFollowing.
     */
    private final SharedSQLiteStatement deleteByUserStatement;

    /**
     * Deletes the feed rows pointing at one track; run by deleteByTrack.
     */
    private final SharedSQLiteStatement deleteByTrackStatement;

    /**
     * Deletes rows created strictly before a cutoff; run by deleteOlderThan.
     */
    private final SharedSQLiteStatement deleteOlderStatement;

    public UserFeedDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertReplaceStatement = new EntityInsertionAdapter(database) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) sends retries 0 to _id as NULL and any other value as itself:
                // retries 0 gives NULL, retries 5 gives _id 5.
                return "INSERT OR REPLACE INTO `user_feed` (`_id`,`user_id`,`metadata_track_id`,`time_created`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                bindValues(statement, (SyncRecord) entity);
            }

            protected void bindValues(SupportSQLiteStatement statement, SyncRecord entity) {
                // Index order must match the column list: _id, user_id, metadata_track_id,
                // time_created.
                statement.bindLong(1, entity.getRetries());
                statement.bindLong(2, entity.getLastSeen());
                // priority is the only nullable field; a null is stored as NULL in
                // metadata_track_id, which then matches no track in the inner join of
                // getUserLiveData.
                if (entity.getPriority() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getPriority());
                }
                statement.bindLong(4, entity.getCreatedAt());
            }
        };
        this.insertIgnoreStatement = new EntityInsertionAdapter(database) {
            @Override
            protected String createQuery() {
                return "INSERT OR IGNORE INTO `user_feed` (`_id`,`user_id`,`metadata_track_id`,`time_created`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                bindValues(statement, (SyncRecord) entity);
            }

            // Same binding as the replace adapter; keep the two identical.
            protected void bindValues(SupportSQLiteStatement statement, SyncRecord entity) {
                statement.bindLong(1, entity.getRetries());
                statement.bindLong(2, entity.getLastSeen());
                if (entity.getPriority() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getPriority());
                }
                statement.bindLong(4, entity.getCreatedAt());
            }
        };
        this.deleteByUserStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM user_feed WHERE user_id = ?";
                return _query;
            }
        };
        this.deleteByTrackStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM user_feed WHERE metadata_track_id=?";
                return _query;
            }
        };
        this.deleteOlderStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM user_feed WHERE time_created < ?";
                return _query;
            }
        };
    }

    // This DAO needs no type converters.
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * The whole list is written in one transaction, so if one row throws, none of this call's rows
     * are kept; a row whose key already exists is replaced, not skipped.
     */
    @Override
    public void insertAll(final List<SyncRecord> users) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            insertReplaceStatement.insert(users);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int getFollowState(final long userId) {
        // count(1) without GROUP BY always yields exactly one row, so the result is the number of
        // feed rows for userId, or 0 when there are none.
        final String _sql = "SELECT count(1) from user_feed where user_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // Column 0 is the count; reading by position works because the query selects a
                // single expression.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor and the pooled query are freed even when reading throws.
            _statement.release();
        }
    }

    /**
     * time_created < cutoff is strict: with cutoff 1000, a row created at 999 is deleted and one
     * created at 1000 is kept.
     */
    @Override
    public void deleteOlderThan(final long cutoff) {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in the outer
        // finally, so it returns to the pool even if the delete or the transaction handling
        // throws.
        final SupportSQLiteStatement _stmt = this.deleteOlderStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, cutoff);
        try {
            this.database.beginTransaction();
            try {
                // The count of deleted rows is discarded; the call behaves the same whether zero
                // or many rows matched.
                _stmt.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.deleteOlderStatement.release(_stmt);
        }
    }

    @Override
    public void deleteByTrack(final long trackId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteByTrackStatement.acquire();
        int _argIndex = 1;
        // trackId is compared with metadata_track_id; rows whose metadata_track_id is NULL never
        // match.
        _stmt.bindLong(_argIndex, trackId);
        try {
            this.database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.deleteByTrackStatement.release(_stmt);
        }
    }

    @Override
    public void setFollowing(final long userId) {
        this.database.assertNotSuspendingTransaction();
        // Runs the delete-by-user statement: every user_feed row with this user_id is removed and
        // none is added, so getFollowState returns 0 for this user afterwards.
        final SupportSQLiteStatement _stmt = this.deleteByUserStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        try {
            this.database.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.deleteByUserStatement.release(_stmt);
        }
    }

    @Override
    public void insertUser(final SyncRecord user) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // OR IGNORE: inserting a record whose key already exists changes nothing, unlike
            // insertAll, which replaces the stored row.
            insertIgnoreStatement.insert(user);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public DataSource.Factory getUserLiveData(final Long uploadTsBlock) {
        // Inner joins keep only feed rows whose track exists and whose track owner exists in USER;
        // playlist is an outer join, so playlist_state is NULL for tracks without a playlist row,
        // and a track with two playlist rows appears twice. SQLite names are case-insensitive, so
        // USER and user are the same table. Rows are ordered newest upload_ts first.
        final String _sql = "SELECT track.*, playlist.state as playlist_state, user.first_name as user_first_name, user.last_name as user_last_name, user.picture as user_picture_url  FROM user_feed INNER JOIN track ON user_feed.metadata_track_id = track.track_id INNER JOIN USER ON track.user_id = user.user_id LEFT OUTER JOIN playlist ON track.track_id = playlist.track_id WHERE user_feed.user_id=? ORDER BY track.upload_ts DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The argument is bound to user_feed.user_id; null binds NULL, which never equals any
        // user_id, so the feed is empty.
        if (uploadTsBlock == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, uploadTsBlock);
        }
        // Each create() builds a fresh data source over the same query object; the paging library
        // calls it again after a data source is invalidated.
        return new DataSource.Factory() {
            @Override
            public LimitOffsetDataSource create() {
                // LimitOffsetDataSource loads each page by adding LIMIT and OFFSET to this query,
                // and invalidates itself when any of the four named tables changes.
                return new LimitOffsetDataSource(database, _statement, false, true, "user_feed","track","USER","playlist") {
                    @Override
                    protected List<TrackListItem> convertRows(final Cursor cursor) {
                        // Column indexes are looked up for each page; _id, user_id and
                        // time_created are the track's own, since no user_feed column is in the
                        // SELECT list.
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                        final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(cursor, "track_id");
                        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
                        final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(cursor, "channel_id");
                        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                        final int _cursorIndexOfUploadTs = CursorUtil.getColumnIndexOrThrow(cursor, "upload_ts");
                        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                        final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
                        final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(cursor, "url");
                        final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(cursor, "plays_count");
                        final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(cursor, "comments_count");
                        final int _cursorIndexOfReactionType = CursorUtil.getColumnIndexOrThrow(cursor, "reaction_type");
                        final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(cursor, "likes_count");
                        final int _cursorIndexOfSharesCount = CursorUtil.getColumnIndexOrThrow(cursor, "shares_count");
                        final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
                        final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(cursor, "weight");
                        final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(cursor, "time_spent");
                        final int _cursorIndexOfTimeCreated = CursorUtil.getColumnIndexOrThrow(cursor, "time_created");
                        final int _cursorIndexOfObjectMetadata = CursorUtil.getColumnIndexOrThrow(cursor, "object_metadata");
                        final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(cursor, "language");
                        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                        final int _cursorIndexOfPriceInCoins = CursorUtil.getColumnIndexOrThrow(cursor, "price_in_coins");
                        final int _cursorIndexOfPurchased = CursorUtil.getColumnIndexOrThrow(cursor, "purchased");
                        // The joined columns are read by their AS aliases, so renaming an alias in
                        // the SQL needs the same change here.
                        final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(cursor, "playlist_state");
                        final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(cursor, "user_first_name");
                        final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(cursor, "user_last_name");
                        final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(cursor, "user_picture_url");
                        final List<TrackListItem> _result = new ArrayList<TrackListItem>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final Track _item;
                            _item = new Track();
                            final int _tmpId;
                            _tmpId = cursor.getInt(_cursorIndexOfId);
                            _item.setRank(_tmpId);
                            final int _tmpTrackId;
                            _tmpTrackId = cursor.getInt(_cursorIndexOfTrackId);
                            _item.setTrackId(_tmpTrackId);
                            final String _tmpTitle;
                            if (cursor.isNull(_cursorIndexOfTitle)) {
                                _tmpTitle = null;
                            } else {
                                _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                            }
                            _item.setTitle(_tmpTitle);
                            final String _tmpTags;
                            if (cursor.isNull(_cursorIndexOfTags)) {
                                _tmpTags = null;
                            } else {
                                _tmpTags = cursor.getString(_cursorIndexOfTags);
                            }
                            _item.setTags(_tmpTags);
                            final String _tmpChannelId;
                            if (cursor.isNull(_cursorIndexOfChannelId)) {
                                _tmpChannelId = null;
                            } else {
                                _tmpChannelId = cursor.getString(_cursorIndexOfChannelId);
                            }
                            _item.setChannelId(_tmpChannelId);
                            final Integer _tmpUserId;
                            if (cursor.isNull(_cursorIndexOfUserId)) {
                                _tmpUserId = null;
                            } else {
                                _tmpUserId = cursor.getInt(_cursorIndexOfUserId);
                            }
                            _item.setUserId(_tmpUserId);
                            final int _tmpUploadTs;
                            _tmpUploadTs = cursor.getInt(_cursorIndexOfUploadTs);
                            _item.setUploadTs(_tmpUploadTs);
                            final int _tmpStatus;
                            _tmpStatus = cursor.getInt(_cursorIndexOfStatus);
                            _item.setStatus(_tmpStatus);
                            final int _tmpFlags;
                            _tmpFlags = cursor.getInt(_cursorIndexOfFlags);
                            _item.setFlags(_tmpFlags);
                            final String _tmpUrl;
                            if (cursor.isNull(_cursorIndexOfUrl)) {
                                _tmpUrl = null;
                            } else {
                                _tmpUrl = cursor.getString(_cursorIndexOfUrl);
                            }
                            _item.setUrl(_tmpUrl);
                            final int _tmpPlaysCount;
                            _tmpPlaysCount = cursor.getInt(_cursorIndexOfPlaysCount);
                            _item.setPlaysCount(_tmpPlaysCount);
                            final int _tmpCommentsCount;
                            _tmpCommentsCount = cursor.getInt(_cursorIndexOfCommentsCount);
                            _item.setCommentsCount(_tmpCommentsCount);
                            final int _tmpReactionType;
                            _tmpReactionType = cursor.getInt(_cursorIndexOfReactionType);
                            _item.setReactionType(_tmpReactionType);
                            final int _tmpLikesCount;
                            _tmpLikesCount = cursor.getInt(_cursorIndexOfLikesCount);
                            _item.setLikesCount(_tmpLikesCount);
                            final int _tmpSharesCount;
                            _tmpSharesCount = cursor.getInt(_cursorIndexOfSharesCount);
                            _item.setSharesCount(_tmpSharesCount);
                            final String _tmpVideoUrl;
                            if (cursor.isNull(_cursorIndexOfVideoUrl)) {
                                _tmpVideoUrl = null;
                            } else {
                                _tmpVideoUrl = cursor.getString(_cursorIndexOfVideoUrl);
                            }
                            _item.setVideoUrl(_tmpVideoUrl);
                            final double _tmpWeight;
                            _tmpWeight = cursor.getDouble(_cursorIndexOfWeight);
                            _item.setWeight(_tmpWeight);
                            final int _tmpTimeSpent;
                            _tmpTimeSpent = cursor.getInt(_cursorIndexOfTimeSpent);
                            _item.setTimeSpent(_tmpTimeSpent);
                            final long _tmpTimestamp;
                            _tmpTimestamp = cursor.getLong(_cursorIndexOfTimeCreated);
                            _item.setTimestamp(_tmpTimestamp);
                            final String _tmp;
                            if (cursor.isNull(_cursorIndexOfObjectMetadata)) {
                                _tmp = null;
                            } else {
                                _tmp = cursor.getString(_cursorIndexOfObjectMetadata);
                            }
                            // The object_metadata text is turned into a JSONObject by
                            // Converters.toJsonObject; a NULL column passes null to it.
                            final JSONObject _tmpObjectMetadata = Converters.toJsonObject(_tmp);
                            _item.setObjectMetadata(_tmpObjectMetadata);
                            final int _tmpLanguage;
                            _tmpLanguage = cursor.getInt(_cursorIndexOfLanguage);
                            _item.setLanguage(_tmpLanguage);
                            final int _tmpType;
                            _tmpType = cursor.getInt(_cursorIndexOfType);
                            _item.setType(_tmpType);
                            final int _tmpPosition;
                            _tmpPosition = cursor.getInt(_cursorIndexOfPosition);
                            _item.setPosition(_tmpPosition);
                            final int _tmpPriceInCoins;
                            _tmpPriceInCoins = cursor.getInt(_cursorIndexOfPriceInCoins);
                            _item.setPriceInCoins(_tmpPriceInCoins);
                            final int _tmpPurchased;
                            _tmpPurchased = cursor.getInt(_cursorIndexOfPurchased);
                            _item.setPurchased(_tmpPurchased);
                            // Each row is wrapped: the Track built above goes inside a
                            // TrackListItem whose fields take playlist_state through setId, the
                            // first name through setChannelId, the last name through setStatus and
                            // the picture through setTitle.
                            final TrackListItem _item_1;
                            _item_1 = new TrackListItem();
                            final int _tmpId_1;
                            // playlist_state comes from the outer join and can be NULL for tracks
                            // without a playlist entry.
                            _tmpId_1 = cursor.getInt(_cursorIndexOfState);
                            _item_1.setId(_tmpId_1);
                            final String _tmpChannelId_1;
                            if (cursor.isNull(_cursorIndexOfFirstName)) {
                                _tmpChannelId_1 = null;
                            } else {
                                _tmpChannelId_1 = cursor.getString(_cursorIndexOfFirstName);
                            }
                            _item_1.setChannelId(_tmpChannelId_1);
                            final String _tmpStatus_1;
                            if (cursor.isNull(_cursorIndexOfLastName)) {
                                _tmpStatus_1 = null;
                            } else {
                                _tmpStatus_1 = cursor.getString(_cursorIndexOfLastName);
                            }
                            _item_1.setStatus(_tmpStatus_1);
                            final String _tmpTitle_1;
                            if (cursor.isNull(_cursorIndexOfPicture)) {
                                _tmpTitle_1 = null;
                            } else {
                                _tmpTitle_1 = cursor.getString(_cursorIndexOfPicture);
                            }
                            _item_1.setTitle(_tmpTitle_1);
                            _item_1.setTrack(_item);
                            // Items keep cursor order, so within a page the newest upload_ts comes
                            // first.
                            _result.add(_item_1);
                        }
                        return _result;
                    }
                };
            }
        };
    }
}
