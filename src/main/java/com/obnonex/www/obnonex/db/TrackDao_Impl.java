/*
 * Reads and writes the track table through Room: inserts that skip conflicting rows, an update of
 * one track's reaction and like count, and a live query that joins matching tracks to their user
 * and channel rows. The constructor builds the insert and update statements once and keeps them
 * for reuse across calls. The query returns LiveData that is recomputed whenever the track, user
 * or channel table changes. Each result row becomes a TrackItem holding a TrackEntity plus a
 * UserEntity and ChannelEntity, which are null when the join finds no match.
 */
package com.obnonex.www.obnonex.db;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import android.database.Cursor;
import androidx.annotation.NonNull;

import com.obnonex.www.obnonex.data.ChannelEntity;
import com.obnonex.www.obnonex.data.TrackEntity;
import com.obnonex.www.obnonex.data.UserEntity;
import com.obnonex.www.obnonex.track.TrackItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Every statement runs against the one RoomDatabase passed to the constructor, and both write
 * methods wrap their work in a transaction on it.
 */
public class TrackDao_Impl implements TrackDao {
  private final RoomDatabase __db;

  /**
   * Binds a TrackEntity's seventeen fields, in column order, to a cached INSERT OR IGNORE
   * statement.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTrackEntity;

  /**
   * One compiled UPDATE shared across updateReactionType calls; each acquire must be paired with a
   * release so the next caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateReactionType;

  public TrackDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackEntity = new EntityInsertionAdapter<TrackEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entity with id 0 gets a fresh auto-assigned
        // _id, while id 7 is stored as 7; OR IGNORE silently skips a row that breaks a uniqueness
        // constraint.
        return "INSERT OR IGNORE INTO `track`(`_id`,`track_id`,`title`,`tags`,`channel_id`,`user_id`,`upload_ts`,`url`,`duration`,`status`,`state`,`flags`,`plays_count`,`comments_count`,`reaction_type`,`likes_count`,`video_url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackEntity value) {
        // Placeholders are 1-based and must follow the column list in createQuery exactly; moving
        // a column there means renumbering every bind below.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTrackId());
        // Object-valued fields get an explicit bindNull, because the string and long binders take
        // a concrete value.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getTags() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTags());
        }
        if (value.getChannelId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getChannelId());
        }
        // getUserId returns an Integer; unboxing a null into bindLong would throw, so null goes
        // through bindNull.
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getUserId());
        }
        // Primitive getters have no null case and are bound directly.
        stmt.bindLong(7, value.getUploadTimestamp());
        if (value.getUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUrl());
        }
        stmt.bindLong(9, value.getDuration());
        stmt.bindLong(10, value.getStatus());
        stmt.bindLong(11, value.getState());
        stmt.bindLong(12, value.getFlags());
        stmt.bindLong(13, value.getPlaysCount());
        stmt.bindLong(14, value.getCommentsCount());
        stmt.bindLong(15, value.getReactionType());
        stmt.bindLong(16, value.getLikesCount());
        if (value.getVideoUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getVideoUrl());
        }
      }
    };
    this.__preparedStmtOfUpdateReactionType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets the reaction and shifts likes_count by the given delta in one statement; with
        // likes_count 10 and a delta of -1 the row ends at 9.
        final String _query = "UPDATE track SET reaction_type = ?, likes_count = likes_count + ? WHERE track_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertIgnore(TrackEntity track) {
    // setTransactionSuccessful is reached only if insert returns normally; otherwise
    // endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrackEntity.insert(track);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateReactionType(int track_id, int reaction_type, int adjust) {
    // Acquired before the transaction opens and released only in the finally block, so an
    // exception still returns the statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReactionType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Bind order follows the SQL: reaction_type first, then the likes delta, then the track_id
      // in the WHERE clause.
      _stmt.bindLong(_argIndex, reaction_type);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, adjust);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, track_id);
      // A track_id with no row changes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReactionType.release(_stmt);
    }
  }

  @Override
  public LiveData<List<TrackItem>> getTracksByFlagMask(int bitmask) {
    // The user and channel columns are aliased so they cannot clash with track.user_id and
    // track.channel_id from track.*. flags & mask = mask keeps rows that have every mask bit set:
    // with mask 6, flags 7 passes because 7 & 6 is 6, flags 5 fails because 5 & 6 is 4, and mask 0
    // matches every row.
    final String _sql = "SELECT track.*, user.user_id as user_user_id, user.first_name as user_first_name, user.last_name as user_last_name, user.picture as user_picture, channel.channel_id as channel_channel_id, channel.name as channel_name, channel.img_url as channel_img_url FROM track LEFT OUTER JOIN user ON track.user_id = user.user_id LEFT OUTER JOIN channel ON track.channel_id = channel.channel_id WHERE flags & ? = ?";
    // The query object is sized for two arguments, both filled with the same mask below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bitmask);
    _argIndex = 2;
    _statement.bindLong(_argIndex, bitmask);
    // compute runs only while the LiveData is observed and is queued again after each invalidate,
    // so one query object serves every recomputation.
    return new ComputableLiveData<List<TrackItem>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<TrackItem> compute() {
        // The observer is created and registered on the first compute only; later runs reuse it.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("track","user","channel") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any write to track, user or channel marks the data stale and triggers a fresh
              // compute.
              invalidate();
            }
          };
          // The tracker holds the observer weakly; the _observer field keeps it alive for as long
          // as this object lives.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Indices are looked up by name once per query; a column missing from the result throws
          // IllegalArgumentException instead of yielding wrong data.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfTrackId = _cursor.getColumnIndexOrThrow("track_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
          final int _cursorIndexOfUploadTimestamp = _cursor.getColumnIndexOrThrow("upload_ts");
          final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          final int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("flags");
          final int _cursorIndexOfPlaysCount = _cursor.getColumnIndexOrThrow("plays_count");
          final int _cursorIndexOfCommentsCount = _cursor.getColumnIndexOrThrow("comments_count");
          final int _cursorIndexOfReactionType = _cursor.getColumnIndexOrThrow("reaction_type");
          final int _cursorIndexOfLikesCount = _cursor.getColumnIndexOrThrow("likes_count");
          final int _cursorIndexOfVideoUrl = _cursor.getColumnIndexOrThrow("video_url");
          // The aliased names from the SELECT are needed here; the unaliased user_id and
          // channel_id above are the track's own columns.
          final int _cursorIndexOfUserUserId = _cursor.getColumnIndexOrThrow("user_user_id");
          final int _cursorIndexOfUserFirstName = _cursor.getColumnIndexOrThrow("user_first_name");
          final int _cursorIndexOfUserLastName = _cursor.getColumnIndexOrThrow("user_last_name");
          final int _cursorIndexOfUserPictureUrl = _cursor.getColumnIndexOrThrow("user_picture");
          final int _cursorIndexOfChannelChannelId = _cursor.getColumnIndexOrThrow("channel_channel_id");
          final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("channel_name");
          final int _cursorIndexOfChannelImgUrl = _cursor.getColumnIndexOrThrow("channel_img_url");
          // Presized to the row count so the list does not grow while rows are added.
          final List<TrackItem> _result = new ArrayList<TrackItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TrackEntity _tmpTrackEntity1;
            _tmpTrackEntity1 = new TrackEntity();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _tmpTrackEntity1.setId(_tmpId);
            final int _tmpTrackId;
            _tmpTrackId = _cursor.getInt(_cursorIndexOfTrackId);
            _tmpTrackEntity1.setTrackId(_tmpTrackId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _tmpTrackEntity1.setTitle(_tmpTitle);
            final String _tmpTags;
            _tmpTags = _cursor.getString(_cursorIndexOfTags);
            _tmpTrackEntity1.setTags(_tmpTags);
            final String _tmpChannelId;
            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            _tmpTrackEntity1.setChannelId(_tmpChannelId);
            final Integer _tmpUserId;
            // user_id is nullable, so it is checked before getInt, which would otherwise turn NULL
            // into 0.
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            _tmpTrackEntity1.setUserId(_tmpUserId);
            final int _tmpUploadTimestamp;
            _tmpUploadTimestamp = _cursor.getInt(_cursorIndexOfUploadTimestamp);
            _tmpTrackEntity1.setUploadTimestamp(_tmpUploadTimestamp);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _tmpTrackEntity1.setUrl(_tmpUrl);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            _tmpTrackEntity1.setDuration(_tmpDuration);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _tmpTrackEntity1.setStatus(_tmpStatus);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            _tmpTrackEntity1.setState(_tmpState);
            final int _tmpFlags;
            _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
            _tmpTrackEntity1.setFlags(_tmpFlags);
            final int _tmpPlaysCount;
            _tmpPlaysCount = _cursor.getInt(_cursorIndexOfPlaysCount);
            _tmpTrackEntity1.setPlaysCount(_tmpPlaysCount);
            final int _tmpCommentsCount;
            _tmpCommentsCount = _cursor.getInt(_cursorIndexOfCommentsCount);
            _tmpTrackEntity1.setCommentsCount(_tmpCommentsCount);
            final int _tmpReactionType;
            _tmpReactionType = _cursor.getInt(_cursorIndexOfReactionType);
            _tmpTrackEntity1.setReactionType(_tmpReactionType);
            final int _tmpLikesCount;
            _tmpLikesCount = _cursor.getInt(_cursorIndexOfLikesCount);
            _tmpTrackEntity1.setLikesCount(_tmpLikesCount);
            final String _tmpVideoUrl;
            _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            _tmpTrackEntity1.setVideoUrl(_tmpVideoUrl);
            final UserEntity _tmpUserEntity1;
            final boolean _isNull;
            // The outer join fills every user_ column with NULL when no user row matches; for
            // example, a track with user_id 5 and no user 5 gets a null UserEntity rather than an
            // empty one.
            _isNull = _cursor.isNull(_cursorIndexOfUserUserId) && _cursor.isNull(_cursorIndexOfUserFirstName) && _cursor.isNull(_cursorIndexOfUserLastName) && _cursor.isNull(_cursorIndexOfUserPictureUrl);
            if (_isNull) {
              _tmpUserEntity1 = null;
            } else {
              _tmpUserEntity1 = new UserEntity();
              final int _tmpUserId_1;
              _tmpUserId_1 = _cursor.getInt(_cursorIndexOfUserUserId);
              _tmpUserEntity1.setUserId(_tmpUserId_1);
              final String _tmpFirstName;
              _tmpFirstName = _cursor.getString(_cursorIndexOfUserFirstName);
              _tmpUserEntity1.setFirstName(_tmpFirstName);
              final String _tmpLastName;
              _tmpLastName = _cursor.getString(_cursorIndexOfUserLastName);
              _tmpUserEntity1.setLastName(_tmpLastName);
              final String _tmpPictureUrl;
              _tmpPictureUrl = _cursor.getString(_cursorIndexOfUserPictureUrl);
              _tmpUserEntity1.setPictureUrl(_tmpPictureUrl);
            }
            final ChannelEntity _tmpChannelEntity1;
            final boolean _isNull_1;
            // The same rule applies to the channel, using its three aliased columns.
            _isNull_1 = _cursor.isNull(_cursorIndexOfChannelChannelId) && _cursor.isNull(_cursorIndexOfChannelName) && _cursor.isNull(_cursorIndexOfChannelImgUrl);
            if (_isNull_1) {
              _tmpChannelEntity1 = null;
            } else {
              _tmpChannelEntity1 = new ChannelEntity();
              final String _tmpChannelId_1;
              _tmpChannelId_1 = _cursor.getString(_cursorIndexOfChannelChannelId);
              _tmpChannelEntity1.setChannelId(_tmpChannelId_1);
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfChannelName);
              _tmpChannelEntity1.setName(_tmpName);
              final String _tmpImgUrl;
              _tmpImgUrl = _cursor.getString(_cursorIndexOfChannelImgUrl);
              _tmpChannelEntity1.setImgUrl(_tmpImgUrl);
            }
            final TrackItem _item;
            _item = new TrackItem();
            _item.setTrackEntity(_tmpTrackEntity1);
            _item.setUserEntity(_tmpUserEntity1);
            _item.setChannelEntity(_tmpChannelEntity1);
            _result.add(_item);
          }
          // No matching rows give an empty list, not null.
          return _result;
        } finally {
          // Closed in finally so that a failed column lookup still frees the cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the query object to Room's pool once this computable is garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
