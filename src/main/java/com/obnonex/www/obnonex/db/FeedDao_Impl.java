/*
 * Implements the feed DAO against a RoomDatabase with one replacing insertion adapter and four
 * reusable statements, all built in the constructor. Every write runs in its own transaction that
 * commits only after the statement succeeds, and the statement-based writes acquire their shared
 * statement before the transaction and release it after the transaction ends. The paged read hands
 * out LimitOffsetDataSource objects over the feed and playlist join, mapping each row to a
 * FeedItem that holds a FeedEntity plus the playlist state; these sources are invalidated when
 * either table changes. The count and minimum reads run a one-shot query on the calling thread.
 */
package com.obnonex.www.obnonex.db;

import androidx.paging.DataSource;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import android.database.Cursor;

import com.obnonex.www.obnonex.data.FeedEntity;
import com.obnonex.www.obnonex.feed.FeedItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FeedDao_Impl implements FeedDao {
  /**
   * Database behind all transactions and queries; the adapter and statements below are bound to
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Adapter behind insert(List); its INSERT OR REPLACE removes an existing row whose unique or
   * primary key matches and inserts the new one.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFeedEntity;

  /**
   * The four statements below are compiled on first acquire and shared by successive calls to
   * their method.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSubscriptionType;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFollowingType;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReactionType;

  /**
   * Only builds the adapter and statements; nothing touches the database until a method runs.
   */
  public FeedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeedEntity = new EntityInsertionAdapter<FeedEntity>(__db) {
      @Override
      public String createQuery() {
        // Twenty placeholders in column order; nullif(?, 0) sends NULL instead of an id of 0, e.g.
        // id 0 binds NULL and id 5 binds 5, so unsaved entities carry no explicit key.
        return "INSERT OR REPLACE INTO `feed`(`id`,`track_id`,`title`,`audio_url`,`tags`,`duration`,`upload_ts`,`channel_id`,`user_id`,`parent_entity_name`,`picture_url`,`comments_count`,`plays_count`,`likes_count`,`subscribed`,`following`,`reaction_type`,`video_url`,`shares_count`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedEntity value) {
        // Placeholder 1 is the id passed through nullif; the remaining fields follow the column
        // list of createQuery one to one.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTrackId());
        // bindString rejects null, so each nullable text field is bound with bindNull when absent.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getAudioUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAudioUrl());
        }
        if (value.getTags() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTags());
        }
        stmt.bindLong(6, value.getDuration());
        stmt.bindLong(7, value.getUploadTimestamp());
        if (value.getChannelId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getChannelId());
        }
        // user_id, subscribed and following are boxed values that may be null, so they also get a
        // null check before bindLong.
        if (value.getUserId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getUserId());
        }
        if (value.getParentEntityName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getParentEntityName());
        }
        if (value.getPictureUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPictureUrl());
        }
        stmt.bindLong(12, value.getCommentsCount());
        stmt.bindLong(13, value.getPlaysCount());
        stmt.bindLong(14, value.getLikesCount());
        if (value.getSubscribed() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getSubscribed());
        }
        if (value.getFollowing() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getFollowing());
        }
        // reaction_type, like the counts, duration and upload time, is bound with bindLong and no
        // null check.
        stmt.bindLong(17, value.getReactionType());
        if (value.getVideoUrl() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getVideoUrl());
        }
        // The feed table's type is not kept on the feed entity: new rows start at 0.
        stmt.bindLong(19, value.getSharesCount());
        stmt.bindLong(20, 0);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM feed";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSubscriptionType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE feed set subscribed = ? where channel_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFollowingType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE feed set following = ? where user_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReactionType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE feed SET reaction_type = ?, likes_count = likes_count + ? WHERE track_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<FeedEntity> feed) {
    // One transaction for the whole list: any failed insert skips setTransactionSuccessful, so
    // endTransaction rolls the batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFeedEntity.insert(feed);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    // Acquired before the transaction and released in finally after it ends; skipping release
    // would make every later call compile a fresh statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Clears all feed rows, which invalidates any paged data source built from getFeed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void updateSubscriptionType(String channel_id, int type) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSubscriptionType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, type);
      _argIndex = 2;
      // A null channel_id binds NULL; channel_id=NULL is never true in SQL, so no rows change.
      if (channel_id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, channel_id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSubscriptionType.release(_stmt);
    }
  }

  @Override
  public void updateFollowingType(long user_id, int type) {
    // Same acquire, transaction and release pattern as the subscription update.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFollowingType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, type);
      _argIndex = 2;
      // user_id is bound as a long, so feed rows whose user_id is NULL are never matched.
      _stmt.bindLong(_argIndex, user_id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFollowingType.release(_stmt);
    }
  }

  @Override
  public void updateReactionType(int trackId, int reactionType, int likesCountDelta) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReactionType.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, reactionType);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, likesCountDelta);
      _argIndex = 3;
      // Bound order is reaction type, likes delta, track id; the delta is added in SQL, e.g. likes
      // 8 with delta -1 becomes 7 on every row of that track.
      _stmt.bindLong(_argIndex, trackId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateReactionType.release(_stmt);
    }
  }

  @Override
  public DataSource.Factory<Integer, FeedItem> getFeed() {
    // Ordering by id gives pages a stable order across successive LIMIT and OFFSET loads.
    final String _sql = "SELECT feed.*, playlist.state FROM feed LEFT OUTER JOIN playlist on feed.track_id = playlist.track_id ORDER BY id";
    // One pooled query with no arguments, shared by every data source the factory creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // Each create() builds a fresh source over the same query; naming feed and playlist makes
        // a change to either table invalidate it, and false means pages are not loaded inside a
        // transaction.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "feed", "playlist") {
          @Override
          protected List<FeedItem> convertRows(Cursor cursor) {
            // Column positions are resolved by name once per page; getColumnIndexOrThrow throws if
            // a column is missing from the result.
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTrackId = cursor.getColumnIndexOrThrow("track_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfAudioUrl = cursor.getColumnIndexOrThrow("audio_url");
            final int _cursorIndexOfTags = cursor.getColumnIndexOrThrow("tags");
            final int _cursorIndexOfDuration = cursor.getColumnIndexOrThrow("duration");
            final int _cursorIndexOfUploadTimestamp = cursor.getColumnIndexOrThrow("upload_ts");
            final int _cursorIndexOfChannelId = cursor.getColumnIndexOrThrow("channel_id");
            final int _cursorIndexOfUserId = cursor.getColumnIndexOrThrow("user_id");
            final int _cursorIndexOfParentEntityName = cursor.getColumnIndexOrThrow("parent_entity_name");
            final int _cursorIndexOfPictureUrl = cursor.getColumnIndexOrThrow("picture_url");
            final int _cursorIndexOfCommentsCount = cursor.getColumnIndexOrThrow("comments_count");
            final int _cursorIndexOfPlaysCount = cursor.getColumnIndexOrThrow("plays_count");
            final int _cursorIndexOfLikesCount = cursor.getColumnIndexOrThrow("likes_count");
            final int _cursorIndexOfSubscribed = cursor.getColumnIndexOrThrow("subscribed");
            final int _cursorIndexOfFollowing = cursor.getColumnIndexOrThrow("following");
            final int _cursorIndexOfReactionType = cursor.getColumnIndexOrThrow("reaction_type");
            final int _cursorIndexOfVideoUrl = cursor.getColumnIndexOrThrow("video_url");
            final int _cursorIndexOfState = cursor.getColumnIndexOrThrow("state");
            // Pre-sized to the rows in this page; each row yields a FeedItem whose feedEntity is
            // created here before any setter runs.
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              _item.feedEntity = new FeedEntity();
              final int _tmpId;
              _tmpId = cursor.getInt(_cursorIndexOfId);
              _item.feedEntity.setId(_tmpId);
              final int _tmpTrackId;
              _tmpTrackId = cursor.getInt(_cursorIndexOfTrackId);
              _item.feedEntity.setTrackId(_tmpTrackId);
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              _item.feedEntity.setTitle(_tmpTitle);
              final String _tmpAudioUrl;
              _tmpAudioUrl = cursor.getString(_cursorIndexOfAudioUrl);
              _item.feedEntity.setAudioUrl(_tmpAudioUrl);
              final String _tmpTags;
              _tmpTags = cursor.getString(_cursorIndexOfTags);
              _item.feedEntity.setTags(_tmpTags);
              final int _tmpDuration;
              _tmpDuration = cursor.getInt(_cursorIndexOfDuration);
              _item.feedEntity.setDuration(_tmpDuration);
              final int _tmpUploadTimestamp;
              _tmpUploadTimestamp = cursor.getInt(_cursorIndexOfUploadTimestamp);
              _item.feedEntity.setUploadTimestamp(_tmpUploadTimestamp);
              final String _tmpChannelId;
              _tmpChannelId = cursor.getString(_cursorIndexOfChannelId);
              _item.feedEntity.setChannelId(_tmpChannelId);
              // user_id, subscribed and following are checked with isNull so a NULL column maps to
              // null in the entity.
              final Long _tmpUserId;
              if (cursor.isNull(_cursorIndexOfUserId)) {
                _tmpUserId = null;
              } else {
                _tmpUserId = cursor.getLong(_cursorIndexOfUserId);
              }
              _item.feedEntity.setUserId(_tmpUserId);
              final String _tmpParentEntityName;
              _tmpParentEntityName = cursor.getString(_cursorIndexOfParentEntityName);
              _item.feedEntity.setParentEntityName(_tmpParentEntityName);
              final String _tmpPictureUrl;
              _tmpPictureUrl = cursor.getString(_cursorIndexOfPictureUrl);
              _item.feedEntity.setPictureUrl(_tmpPictureUrl);
              final int _tmpCommentsCount;
              _tmpCommentsCount = cursor.getInt(_cursorIndexOfCommentsCount);
              _item.feedEntity.setCommentsCount(_tmpCommentsCount);
              final int _tmpPlaysCount;
              _tmpPlaysCount = cursor.getInt(_cursorIndexOfPlaysCount);
              _item.feedEntity.setPlaysCount(_tmpPlaysCount);
              final int _tmpLikesCount;
              _tmpLikesCount = cursor.getInt(_cursorIndexOfLikesCount);
              _item.feedEntity.setLikesCount(_tmpLikesCount);
              final Integer _tmpSubscribed;
              if (cursor.isNull(_cursorIndexOfSubscribed)) {
                _tmpSubscribed = null;
              } else {
                _tmpSubscribed = cursor.getInt(_cursorIndexOfSubscribed);
              }
              _item.feedEntity.setSubscribed(_tmpSubscribed);
              final Integer _tmpFollowing;
              if (cursor.isNull(_cursorIndexOfFollowing)) {
                _tmpFollowing = null;
              } else {
                _tmpFollowing = cursor.getInt(_cursorIndexOfFollowing);
              }
              _item.feedEntity.setFollowing(_tmpFollowing);
              final int _tmpReactionType;
              _tmpReactionType = cursor.getInt(_cursorIndexOfReactionType);
              _item.feedEntity.setReactionType(_tmpReactionType);
              final String _tmpVideoUrl;
              _tmpVideoUrl = cursor.getString(_cursorIndexOfVideoUrl);
              _item.feedEntity.setVideoUrl(_tmpVideoUrl);
              // shares_count is looked up by name inside the loop, once per row, unlike the
              // columns resolved above; the type column is not read back.
              _item.feedEntity.setSharesCount(cursor.getInt(cursor.getColumnIndexOrThrow("shares_count")));
              // state is the playlist column from the join, stored on the item next to its
              // feedEntity.
              _item.state = cursor.getInt(_cursorIndexOfState);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public int getCount() {
    // One-shot synchronous query; the pooled statement returns to the pool in finally after the
    // cursor closes.
    final String _sql = "SELECT count(*) FROM feed";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // count(*) yields exactly one row, so the 0 fallback applies only if no row comes back at
      // all.
      if(_cursor.moveToFirst()) {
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

  @Override
  public int getMinTimestamp() {
    // upload_ts holds the values bound from getUploadTimestamp; the smallest one is read back as
    // an int.
    final String _sql = "SELECT min(upload_ts) FROM feed";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // min() over an empty feed still returns one row holding NULL, so moveToFirst succeeds and
      // the value comes from getInt on that NULL rather than from the else branch.
      if(_cursor.moveToFirst()) {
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
}
