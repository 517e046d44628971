/*
 * Implements the channel DAO against a RoomDatabase, building in the constructor one insertion
 * adapter per conflict rule and one reusable statement per update or delete. Each write opens a
 * transaction, binds and runs its statement, and marks success before ending the transaction, so a
 * failure rolls back the whole call. The list read returns LiveData whose compute step queries the
 * channel table, rebuilds ChannelEntity objects, and runs again whenever the invalidation tracker
 * reports a change to that table.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public class ChannelDao_Impl implements ChannelDao {
  /**
   * Owns every transaction and query below; the adapters and statements are bound to it.
   */
  private final RoomDatabase __db;

  /**
   * Adapter for insert(List): INSERT OR REPLACE deletes an existing row whose unique or primary
   * key matches and writes the new one in its place.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChannelEntity;

  /**
   * Adapter for both insertIgnore overloads: INSERT OR IGNORE skips a conflicting row and the rest
   * of the batch still goes in.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChannelEntity_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSubscriptionCount;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ChannelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannelEntity = new EntityInsertionAdapter<ChannelEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, e.g. getId() 0 binds as NULL while 12 stays 12,
        // so an entity whose id was never set is inserted without an explicit key.
        return "INSERT OR REPLACE INTO `channel`(`_id`,`channel_id`,`name`,`description`,`img_url`,`language`,`client_flags`,`category`,`subscribed`,`creator`,`subscribers_count`,`comments_count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelEntity value) {
        // Placeholders are numbered from 1 in the column order of createQuery; changing one side
        // without the other writes values into the wrong columns.
        stmt.bindLong(1, value.getId());
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImgUrl());
        }
        stmt.bindLong(6, value.getLanguage());
        stmt.bindLong(7, value.getClientFlags());
        stmt.bindLong(8, value.getCategory());
        stmt.bindLong(9, value.getSubscribed());
        stmt.bindLong(10, value.getCreator());
        stmt.bindLong(11, value.getSubscribersCount());
        stmt.bindLong(12, value.getCommentsCount());
      }
    };
    this.__insertionAdapterOfChannelEntity_1 = new EntityInsertionAdapter<ChannelEntity>(__db) {
      @Override
      public String createQuery() {
        // Same column list and binding as the replace adapter, only the conflict clause differs,
        // so both bind methods must change together when a column is added.
        return "INSERT OR IGNORE INTO `channel`(`_id`,`channel_id`,`name`,`description`,`img_url`,`language`,`client_flags`,`category`,`subscribed`,`creator`,`subscribers_count`,`comments_count`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChannelEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getChannelId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChannelId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImgUrl());
        }
        stmt.bindLong(6, value.getLanguage());
        stmt.bindLong(7, value.getClientFlags());
        stmt.bindLong(8, value.getCategory());
        stmt.bindLong(9, value.getSubscribed());
        stmt.bindLong(10, value.getCreator());
        stmt.bindLong(11, value.getSubscribersCount());
        stmt.bindLong(12, value.getCommentsCount());
      }
    };
    this.__preparedStmtOfUpdateSubscriptionCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Arguments bind in the order subscribed, delta, channel_id; the delta is added to the
        // stored value in SQL, so the caller never reads the current count first.
        final String _query = "UPDATE channel SET subscribed=?, subscribers_count=subscribers_count + ? WHERE channel_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM channel";
        return _query;
      }
    };
  }

  @Override
  public void insert(List<ChannelEntity> channel) {
    // All rows of the list share one transaction: if any insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back rows already written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelEntity.insert(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertIgnore(List<ChannelEntity> channels) {
    __db.beginTransaction();
    try {
      // Conflicting rows are skipped rather than raising errors, so the transaction still commits
      // the others; an empty list commits nothing.
      __insertionAdapterOfChannelEntity_1.insert(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertIgnore(ChannelEntity channel) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannelEntity_1.insert(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSubscriptionCount(String channel_id, int type, int delta) {
    // acquire hands out the shared compiled statement, creating it on first use; it must be
    // released in finally or each later call would compile a fresh one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSubscriptionCount.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, type);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, delta);
      _argIndex = 3;
      // A null channel_id binds NULL, and channel_id=NULL is never true in SQL, so such a call
      // changes no rows.
      if (channel_id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, channel_id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the statement stays bound until the update
      // has committed or rolled back.
      __preparedStmtOfUpdateSubscriptionCount.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ChannelEntity>> getChannelList(int limit) {
    final String _sql = "SELECT * FROM channel LIMIT ?";
    // Takes a pooled query with one argument slot; it lives as long as the LiveData and is reused
    // by every recompute.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // In SQLite a negative LIMIT means no limit and 0 returns no rows; with no ORDER BY, which
    // rows fill the limit is up to the database.
    _statement.bindLong(_argIndex, limit);
    return new ComputableLiveData<List<ChannelEntity>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ChannelEntity> compute() {
        // The observer is created and registered on the first compute only, so running compute
        // again after an invalidation does not add a second one.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("channel") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to the channel table marks the LiveData stale, so it runs compute again
              // and posts a fresh list while it is active.
              invalidate();
            }
          };
          // Registered as a weak observer, so the tracker alone does not keep this LiveData from
          // being garbage collected.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query; getColumnIndexOrThrow throws if
          // a column is missing, so the table and this mapping must match.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_id");
          final int _cursorIndexOfChannelId = _cursor.getColumnIndexOrThrow("channel_id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfImgUrl = _cursor.getColumnIndexOrThrow("img_url");
          final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
          final int _cursorIndexOfClientFlags = _cursor.getColumnIndexOrThrow("client_flags");
          final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
          final int _cursorIndexOfSubscribed = _cursor.getColumnIndexOrThrow("subscribed");
          final int _cursorIndexOfCreator = _cursor.getColumnIndexOrThrow("creator");
          final int _cursorIndexOfSubscribersCount = _cursor.getColumnIndexOrThrow("subscribers_count");
          final int _cursorIndexOfCommentsCount = _cursor.getColumnIndexOrThrow("comments_count");
          // Pre-sized to the cursor's row count; each row becomes a new ChannelEntity filled field
          // by field through its setters.
          final List<ChannelEntity> _result = new ArrayList<ChannelEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ChannelEntity _item;
            _item = new ChannelEntity();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpChannelId;
            _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            _item.setChannelId(_tmpChannelId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpImgUrl;
            _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
            _item.setImgUrl(_tmpImgUrl);
            final int _tmpLanguage;
            _tmpLanguage = _cursor.getInt(_cursorIndexOfLanguage);
            _item.setLanguage(_tmpLanguage);
            final int _tmpClientFlags;
            _tmpClientFlags = _cursor.getInt(_cursorIndexOfClientFlags);
            _item.setClientFlags(_tmpClientFlags);
            final int _tmpCategory;
            _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
            _item.setCategory(_tmpCategory);
            final int _tmpSubscribed;
            _tmpSubscribed = _cursor.getInt(_cursorIndexOfSubscribed);
            _item.setSubscribed(_tmpSubscribed);
            final int _tmpCreator;
            _tmpCreator = _cursor.getInt(_cursorIndexOfCreator);
            _item.setCreator(_tmpCreator);
            final int _tmpSubscribersCount;
            _tmpSubscribersCount = _cursor.getInt(_cursorIndexOfSubscribersCount);
            _item.setSubscribersCount(_tmpSubscribersCount);
            final int _tmpCommentsCount;
            _tmpCommentsCount = _cursor.getInt(_cursorIndexOfCommentsCount);
            _item.setCommentsCount(_tmpCommentsCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back to the pool only when this object is garbage collected, since
        // every recompute needs it.
        _statement.release();
      }
    }.getLiveData();
  }
}
