/*
 * Stores and reads rows of the track table through Room on Android. Writes go through two insert
 * adapters that differ only in their conflict rule, plus ten cached single-statement updates and
 * deletes. Each write runs in its own transaction and hands its cached statement back in a finally
 * block. Reads build the same Track fields from a cursor, either alone or wrapped with joined
 * playlist, download, channel and user columns into FeedItem, TrackListItem, Subscription or
 * TrackItem objects. Two lookups run once on the caller's thread. The other reads return LiveData
 * that the invalidation tracker re-runs whenever one of the listed tables changes.
 */
package app.database.dao;

import androidx.room.util.DBUtil;

import app.data.Converters;
import app.data.Schedule;
import app.data.Subscription;
import app.track.FeedItem;
import app.track.TrackListItem;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.data.ChannelEntity;
import com.obnonex.www.obnonex.track.TrackItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Every public method works on the one RoomDatabase given to the constructor. The adapters and
 * cached statements are built once there and then shared by all calls on this instance, and the
 * acquire and release pairing of SharedSQLiteStatement coordinates their reuse between callers.
 */
public final class TrackDaoImpl implements ContentDao {
  /**
   * Database that every adapter, cached statement and query in this class is bound to; it also
   * supplies the transaction calls and the invalidation tracker behind each LiveData.
   */
  private final RoomDatabase __db;

  /**
   * Inserts with INSERT OR IGNORE and is used only by insert, so a single Track that clashes with
   * an existing key or unique value is dropped without error and the stored row keeps its values.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTrack;

  /**
   * Inserts with INSERT OR REPLACE and is used by insertAll; SQLite deletes any row that clashes
   * on a key or unique value before writing the new one, so an incoming list overwrites what is
   * stored.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTrack_1;

  /**
   * Deletes one row by matching `_id` against the Track's rank, so it keys on the row id and not
   * on track_id.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTrack;

  /**
   * Sets reaction_type and adds a signed delta to likes_count for one track_id; used by
   * updateRange.
   */
  private final SharedSQLiteStatement __db_cachedStatement_UPDATE_track_SET_reaction_type__likes_count_likes_count_WHERE_track_id_2;

  /**
   * Removes every track of one channel_id; used by deleteByName.
   */
  private final SharedSQLiteStatement __db_cachedStatement_DELETE_FROM_track_WHERE_channel_id_1;

  /**
   * Overwrites time_spent for one track_id; used by updateTimestamp.
   */
  private final SharedSQLiteStatement __db_cachedStatement_UPDATE_track_SET_time_spent_WHERE_track_id;

  /**
   * Removes tracks whose time_created is below a cutoff; used by deleteById.
   */
  private final SharedSQLiteStatement __db_cachedStatement_DELETE_FROM_track_WHERE_time_created_1;

  /**
   * Removes tracks whose flags share any bit with a mask; used by deleteByType.
   */
  private final SharedSQLiteStatement __db_cachedStatement_DELETE_FROM_track_WHERE_flags_0;

  /**
   * Rewrites title, user_id and channel_id for one track_id; used by updateDetails.
   */
  private final SharedSQLiteStatement __db_cachedStatement_UPDATE_track_SET_title;

  /**
   * Removes tracks by track_id; used by deleteByKind.
   */
  private final SharedSQLiteStatement __db_cachedStatement_DELETE_FROM_track_WHERE_track_id_1;

  /**
   * Adds a signed delta to comments_count for one track_id; used by updateCount.
   */
  private final SharedSQLiteStatement __db_cachedStatement_UPDATE_track_SET_comments_count_comments_count_WHERE_track_id;

  /**
   * Overwrites position for one track_id; used by updateDate.
   */
  private final SharedSQLiteStatement __db_cachedStatement_UPDATE_track_SET_WHERE_track_id;

  /**
   * Sets purchased to 1 for the bound track_id; used inside the Completable that findByName
   * returns.
   */
  private final SharedSQLiteStatement __db_cachedStatement_UPDATE_track_SET_purchased_1_WHERE_track_id_IN_0;

  /**
   * Builds every adapter and cached statement up front against the given database. Each
   * createQuery runs only when its statement is first compiled, so a mismatch between this SQL and
   * the track schema surfaces on the first call that uses the statement, not at construction.
   */
  public TrackDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrack = new EntityInsertionAdapter<Track>(__db) {
      @Override
      protected String createQuery() {
        // The column list and the placeholders stay in the same order as the bind calls below,
        // with 25 of each. Wrapping the first placeholder in nullif(?, 0) turns a rank of 0 into
        // NULL. For example, a Track whose rank is still 0 is written with NULL in `_id`, while a
        // rank of 7 is written as 7.
        return "INSERT OR IGNORE INTO `track` (`_id`,`track_id`,`title`,`tags`,`channel_id`,`user_id`,`upload_ts`,`status`,`flags`,`url`,`plays_count`,`comments_count`,`reaction_type`,`likes_count`,`shares_count`,`video_url`,`weight`,`time_spent`,`time_created`,`object_metadata`,`language`,`type`,`position`,`price_in_coins`,`purchased`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Track value) {
        // Index 1 feeds the nullif wrapper, so a rank of 0 here means no `_id` value is sent.
        stmt.bindLong(1, value.getRank());
        // Indexes 2 to 25 follow the column list one for one. Inserting or removing a column means
        // shifting every later index, both here and in the REPLACE adapter.
        stmt.bindLong(2, value.getTrackId());
        // Reference-typed fields are checked for null and bound as SQL NULL, because the Android
        // bindString rejects a null value; each nullable getter gets this branch.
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
        // user_id may be stored as NULL, and a track stored that way is not returned by
        // findBySlot, whose INNER JOIN USER needs a matching user row.
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getUserId());
        }
        // Fields read through primitive-looking getters are bound directly, with no null branch.
        stmt.bindLong(7, value.getUploadTs());
        stmt.bindLong(8, value.getStatus());
        stmt.bindLong(9, value.getFlags());
        if (value.getUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUrl());
        }
        stmt.bindLong(11, value.getPlaysCount());
        stmt.bindLong(12, value.getCommentsCount());
        stmt.bindLong(13, value.getReactionType());
        stmt.bindLong(14, value.getLikesCount());
        stmt.bindLong(15, value.getSharesCount());
        if (value.getVideoUrl() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getVideoUrl());
        }
        // weight is the only column bound as a double; observeByQuery sorts its list by this
        // value, highest first.
        stmt.bindDouble(17, value.getWeight());
        stmt.bindLong(18, value.getTimeSpent());
        // time_created is filled from getTimestamp; deleteById later compares this value against
        // its cutoff, so both must use the same units.
        stmt.bindLong(19, value.getTimestamp());
        final String _tmp;
        // object_metadata is stored as the JSON text that Converters.toJson returns, and a null
        // result is stored as NULL. Every reader below turns it back with Converters.fromJson.
        _tmp = Converters.toJson(value.getObjectMetadata());
        if (_tmp == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp);
        }
        stmt.bindLong(21, value.getLanguage());
        stmt.bindLong(22, value.getType());
        stmt.bindLong(23, value.getPosition());
        stmt.bindLong(24, value.getPriceInCoins());
        // purchased is written from the Track as given; the statement behind findByName is the one
        // shown path that later sets it to 1 without a full Track.
        stmt.bindLong(25, value.getPurchased());
      }
    };
    // Uses the same 25-column binding as the IGNORE adapter, and only the conflict clause differs.
    // Any change to one bind order has to be copied to the other, or insert and insertAll will put
    // values into different columns.
    this.__insertionAdapterOfTrack_1 = new EntityInsertionAdapter<Track>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE deletes any row that clashes on a key or unique column and then inserts the
        // new one, so a later write for the same key overwrites the earlier data.
        return "INSERT OR REPLACE INTO `track` (`_id`,`track_id`,`title`,`tags`,`channel_id`,`user_id`,`upload_ts`,`status`,`flags`,`url`,`plays_count`,`comments_count`,`reaction_type`,`likes_count`,`shares_count`,`video_url`,`weight`,`time_spent`,`time_created`,`object_metadata`,`language`,`type`,`position`,`price_in_coins`,`purchased`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Track value) {
        stmt.bindLong(1, value.getRank());
        stmt.bindLong(2, value.getTrackId());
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
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getUserId());
        }
        stmt.bindLong(7, value.getUploadTs());
        stmt.bindLong(8, value.getStatus());
        stmt.bindLong(9, value.getFlags());
        if (value.getUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUrl());
        }
        stmt.bindLong(11, value.getPlaysCount());
        stmt.bindLong(12, value.getCommentsCount());
        stmt.bindLong(13, value.getReactionType());
        stmt.bindLong(14, value.getLikesCount());
        stmt.bindLong(15, value.getSharesCount());
        if (value.getVideoUrl() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getVideoUrl());
        }
        stmt.bindDouble(17, value.getWeight());
        stmt.bindLong(18, value.getTimeSpent());
        stmt.bindLong(19, value.getTimestamp());
        final String _tmp;
        _tmp = Converters.toJson(value.getObjectMetadata());
        if (_tmp == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp);
        }
        stmt.bindLong(21, value.getLanguage());
        stmt.bindLong(22, value.getType());
        stmt.bindLong(23, value.getPosition());
        stmt.bindLong(24, value.getPriceInCoins());
        stmt.bindLong(25, value.getPurchased());
      }
    };
    this.__deletionAdapterOfTrack = new EntityDeletionOrUpdateAdapter<Track>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `track` WHERE `_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Track value) {
        // Binds rank, the value written into `_id` on insert. A Track read back by any query in
        // this class carries that id in its rank, so such a Track can be passed here directly.
        stmt.bindLong(1, value.getRank());
      }
    };
    this.__db_cachedStatement_UPDATE_track_SET_reaction_type__likes_count_likes_count_WHERE_track_id_2 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The increment happens inside SQLite. For example, two calls that each add +1 to a count
        // of 5 end at 7, even though neither caller read the current value first.
        final String _query = "UPDATE track SET reaction_type = ?, likes_count = likes_count + ? WHERE track_id=?";
        return _query;
      }
    };
    this.__db_cachedStatement_DELETE_FROM_track_WHERE_channel_id_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A comparison with `=` is never true for NULL, so binding a null channel id removes no
        // rows.
        final String _query = "DELETE FROM track WHERE channel_id=?";
        return _query;
      }
    };
    this.__db_cachedStatement_UPDATE_track_SET_time_spent_WHERE_track_id = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE track SET time_spent=? WHERE track_id=?";
        return _query;
      }
    };
    this.__db_cachedStatement_DELETE_FROM_track_WHERE_time_created_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Uses strict less-than. With a cutoff of 1000, a row created at 999 is deleted and one
        // created at 1000 stays.
        final String _query = "DELETE FROM track WHERE time_created < ?";
        return _query;
      }
    };
    this.__db_cachedStatement_DELETE_FROM_track_WHERE_flags_0 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQLite `&` binds tighter than `>`, so this reads (flags & mask) > 0. With mask 4,
        // flags 6 gives 4 and the row is removed, while flags 3 gives 0 and the row stays. A mask
        // of 0 removes nothing.
        final String _query = "DELETE FROM track WHERE flags & ? > 0";
        return _query;
      }
    };
    this.__db_cachedStatement_UPDATE_track_SET_title = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders run title, user_id, channel_id and then track_id; updateDetails binds its
        // arguments in exactly that order.
        final String _query = "UPDATE track SET title = ?, user_id=?, channel_id=? WHERE track_id=?";
        return _query;
      }
    };
    this.__db_cachedStatement_DELETE_FROM_track_WHERE_track_id_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM track WHERE track_id=?";
        return _query;
      }
    };
    this.__db_cachedStatement_UPDATE_track_SET_comments_count_comments_count_WHERE_track_id = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A relative update like the likes one: comments_count 3 with a delta of -1 becomes 2, and
        // a delta of 0 leaves it unchanged.
        final String _query = "UPDATE track SET comments_count = comments_count + ? WHERE track_id=?";
        return _query;
      }
    };
    this.__db_cachedStatement_UPDATE_track_SET_WHERE_track_id = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE track SET position=? WHERE track_id=?";
        return _query;
      }
    };
    this.__db_cachedStatement_UPDATE_track_SET_purchased_1_WHERE_track_id_IN_0 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With a single placeholder the IN list holds exactly one value, the one findByName binds.
        final String _query = "UPDATE track SET purchased=1 WHERE track_id IN (?)";
        return _query;
      }
    };
  }

  /**
   * Reports that no type converters are required; this class calls Converters only through static
   * methods.
   */
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Inserts one Track with the IGNORE adapter inside its own transaction. If the row clashes with
   * a stored one, the call returns normally and nothing changes. If the adapter throws,
   * setTransactionSuccessful is never reached and the transaction rolls back.
   */
  @Override
  public void insert(final Track feed) {
    // Room's guard for blocking calls: it throws if the current thread is inside a suspending Room
    // transaction, before any transaction is opened here.
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfTrack.insert(feed);
      // Marks the work for commit; if the insert above throws, this line is skipped and
      // endTransaction rolls back.
      this.__db.setTransactionSuccessful();
    } finally {
      // Ends the transaction on every path. If the caller already holds an outer transaction, the
      // commit waits for that outer one to end.
      this.__db.endTransaction();
    }
  }

  /**
   * Writes the whole list in one transaction with the REPLACE adapter. Either every Track is
   * written or, if one insert throws, none are; an empty list commits an empty transaction.
   */
  @Override
  public void insertAll(final List<Track> data) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // The adapter rebinds one compiled statement for each element in list order. If the list
      // holds two Tracks with the same key, the later one is what remains.
      this.__insertionAdapterOfTrack_1.insert(data);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * Deletes every track whose track_id equals the argument, in its own transaction; finding no
   * matching row is not an error.
   */
  @Override
  public void deleteByKind(final int trackId) {
    this.__db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement when it is free and a fresh one when another
    // call holds it, which is why every path below gives it back with release.
    final SupportSQLiteStatement _stmt = this.__db_cachedStatement_DELETE_FROM_track_WHERE_track_id_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, trackId);
    // If w() or E() throws, E() is not reached, but the inner finally still calls __db.endTransaction(). The
    // outer finally calls h() with _stmt on every path, including when __db.beginTransaction() itself throws.
    try {
      __db.beginTransaction();
      try {
        // The number of removed rows that executeUpdateDelete reports is not returned, so callers
        // cannot tell a match from a miss.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __db_cachedStatement_DELETE_FROM_track_WHERE_track_id_1.release(_stmt);
    }
  }

  /**
   * Deletes every track whose time_created is below the argument, which the signature names
   * tracks. The argument is compared with the values written from getTimestamp, so it must use the
   * same units.
   */
  @Override
  public void deleteById(final long tracks) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__db_cachedStatement_DELETE_FROM_track_WHERE_time_created_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, tracks);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __db_cachedStatement_DELETE_FROM_track_WHERE_time_created_1.release(_stmt);
    }
  }

  /**
   * Deletes all tracks of the given channel id in one transaction; a null argument is bound as
   * NULL and matches nothing.
   */
  @Override
  public void deleteByName(final String channelId) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__db_cachedStatement_DELETE_FROM_track_WHERE_channel_id_1.acquire();
    int _argIndex = 1;
    // A null argument is bound as SQL NULL rather than passed to bindString, so the call runs and
    // deletes nothing instead of throwing.
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __db_cachedStatement_DELETE_FROM_track_WHERE_channel_id_1.release(_stmt);
    }
  }

  /**
   * Deletes every track whose flags share at least one bit with the argument, which the signature
   * names channelId; the cached statement above has a worked mask.
   */
  @Override
  public void deleteByType(final int channelId) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__db_cachedStatement_DELETE_FROM_track_WHERE_flags_0.acquire();
    int _argIndex = 1;
    // The int is widened to a long with its sign kept. A mask of -1 therefore has every bit set
    // and removes any track whose flags are nonzero.
    _stmt.bindLong(_argIndex, channelId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __db_cachedStatement_DELETE_FROM_track_WHERE_flags_0.release(_stmt);
    }
  }

  /**
   * Overwrites title, user_id and channel_id of one track in one statement. A null argument clears
   * that column rather than keeping the old value, so a caller that changes only one field must
   * pass the other two as they are stored.
   */
  @Override
  public void updateDetails(final int trackId, final String title, final Long userId,
      final String channelId) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__db_cachedStatement_UPDATE_track_SET_title.acquire();
    int _argIndex = 1;
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      // userId arrives as a Long and is unboxed only in this branch, after the null check, so a
      // null never reaches bindLong.
      _stmt.bindLong(_argIndex, userId);
    }
    _argIndex = 3;
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    _argIndex = 4;
    // trackId is bound last because it fills the WHERE placeholder.
    _stmt.bindLong(_argIndex, trackId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __db_cachedStatement_UPDATE_track_SET_title.release(_stmt);
    }
  }

  /**
   * Sets time_spent of the track with the given trackId to setTime, replacing the previous value
   * rather than adding to it.
   */
  @Override
  public void updateTimestamp(final int trackId, final long setTime) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__db_cachedStatement_UPDATE_track_SET_time_spent_WHERE_track_id.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, setTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, trackId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __db_cachedStatement_UPDATE_track_SET_time_spent_WHERE_track_id.release(_stmt);
    }
  }

  /**
   * Adds commentCount to comments_count of one track; a negative value lowers it, so 12 with -2
   * gives 10.
   */
  @Override
  public void updateCount(final int trackId, final int commentCount) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__db_cachedStatement_UPDATE_track_SET_comments_count_comments_count_WHERE_track_id.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, commentCount);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, trackId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __db_cachedStatement_UPDATE_track_SET_comments_count_comments_count_WHERE_track_id.release(_stmt);
    }
  }

  /**
   * Replaces reaction_type and shifts likes_count by likesDelta in one statement, so both columns
   * change together. For a track at reaction 0 with 10 likes, updateRange(id, 1, 1) leaves
   * reaction 1 and 11 likes. A following updateRange(id, 0, -1) brings it back to 0 and 10.
   */
  @Override
  public void updateRange(final int trackId, final int reactionType, final int likesDelta) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__db_cachedStatement_UPDATE_track_SET_reaction_type__likes_count_likes_count_WHERE_track_id_2.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, reactionType);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, likesDelta);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, trackId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __db_cachedStatement_UPDATE_track_SET_reaction_type__likes_count_likes_count_WHERE_track_id_2.release(_stmt);
    }
  }

  /**
   * Stores createdTime in the position column of one track. time_created is not touched, so
   * deleteById's cutoff does not see this value.
   */
  @Override
  public void updateDate(final int trackId, final long createdTime) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__db_cachedStatement_UPDATE_track_SET_WHERE_track_id.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, createdTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, trackId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __db_cachedStatement_UPDATE_track_SET_WHERE_track_id.release(_stmt);
    }
  }

  /**
   * Returns a Completable that does nothing until it is subscribed. On each subscription it sets
   * purchased to 1 for the bound track id in its own transaction and then completes, and a
   * database error reaches the subscriber as onError. Unlike the blocking writes, it makes no
   * assertNotSuspendingTransaction call.
   */
  @Override
  public Completable findByName(final String trackId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() {
        // The statement is acquired inside call, so each subscription takes and gives back its own
        // use of the cached statement.
        final SupportSQLiteStatement _stmt = __db_cachedStatement_UPDATE_track_SET_purchased_1_WHERE_track_id_IN_0.acquire();
        int _argIndex = 1;
        if (trackId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, trackId);
        }
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
          } finally {
            __db.endTransaction();
          }
          // Completable.fromCallable needs only a normal return here, and null is the one value a
          // Void can hold.
          return null;
        } finally {
          __db_cachedStatement_UPDATE_track_SET_purchased_1_WHERE_track_id_IN_0.release(_stmt);
        }
      }
    });
  }

  /**
   * Returns a LiveData holding the track whose track_id equals the argument, or null when none
   * exists. The query runs when the LiveData becomes active and again after each change to the
   * track table.
   */
  @Override
  public LiveData<Track> observeById(final long trackId) {
    final String _sql = "SELECT * FROM track WHERE track_id = ?";
    // Room keeps a pool of these query objects; acquire takes one with room for one argument, and
    // finalize below gives it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is bound once here, so every re-run of the LiveData reads the same track id.
    _statement.bindLong(_argIndex, trackId);
    // Only track is listed, so changes to other tables never re-run this query; false means a
    // re-run is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"track"}, false, new Callable<Track>() {
      @Override
      public Track call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name on every run. getColumnIndexOrThrow throws when a name
          // is absent, so renaming a column makes this read fail instead of returning empty
          // values.
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "track_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUploadTs = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_ts");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfReactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "reaction_type");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likes_count");
          final int _cursorIndexOfSharesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "shares_count");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfObjectMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "object_metadata");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfPriceInCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in_coins");
          final int _cursorIndexOfPurchased = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final Track _result;
          // Only the first row is read; if more than one row matches, the rest are ignored.
          if(_cursor.moveToFirst()) {
            _result = new Track();
            // _id becomes rank, the same value the insert adapters feed through nullif and the
            // deletion adapter matches on.
            _result.setRank(_cursor.getInt(_cursorIndexOfRank));
            _result.setTrackId(_cursor.getInt(_cursorIndexOfTrackId));
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _result.setTitle(_tmpTitle);
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            _result.setTags(_tmpTags);
            final String _tmpChannelId;
            if (_cursor.isNull(_cursorIndexOfChannelId)) {
              _tmpChannelId = null;
            } else {
              _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            }
            _result.setChannelId(_tmpChannelId);
            // user_id is read into an Integer so that a NULL column stays null, while the counts
            // around it are read as primitives.
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            _result.setUserId(_tmpUserId);
            _result.setUploadTs(_cursor.getInt(_cursorIndexOfUploadTs));
            _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _result.setFlags(_cursor.getInt(_cursorIndexOfFlags));
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            _result.setUrl(_tmpUrl);
            _result.setPlaysCount(_cursor.getInt(_cursorIndexOfPlaysCount));
            _result.setCommentsCount(_cursor.getInt(_cursorIndexOfCommentsCount));
            _result.setReactionType(_cursor.getInt(_cursorIndexOfReactionType));
            _result.setLikesCount(_cursor.getInt(_cursorIndexOfLikesCount));
            _result.setSharesCount(_cursor.getInt(_cursorIndexOfSharesCount));
            final String _tmpVideoUrl;
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null;
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            }
            _result.setVideoUrl(_tmpVideoUrl);
            _result.setWeight(_cursor.getDouble(_cursorIndexOfWeight));
            _result.setTimeSpent(_cursor.getInt(_cursorIndexOfTimeSpent));
            _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfObjectMetadata)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfObjectMetadata);
            }
            // A NULL column reaches Converters.fromJson as null, the counterpart of toJson storing
            // a null result as NULL.
            _result.setObjectMetadata(Converters.fromJson(_tmp));
            _result.setLanguage(_cursor.getInt(_cursorIndexOfLanguage));
            _result.setType(_cursor.getInt(_cursorIndexOfType));
            _result.setPosition(_cursor.getInt(_cursorIndexOfPosition));
            _result.setPriceInCoins(_cursor.getInt(_cursorIndexOfPriceInCoins));
            _result.setPurchased(_cursor.getInt(_cursorIndexOfPurchased));
          } else {
            // When no track matches, observers receive null as the LiveData value.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every run, including one that throws, while the query object
          // stays held for the next re-run.
          _cursor.close();
        }
      }

      // The pooled query is given back only when this callable is finalized, because every re-run
      // of the LiveData needs it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Blocking lookup of one track by track_id, which the signature names channelId. The track is
   * joined with its playlist, download and channel rows into a FeedItem, and the method returns
   * null when no row matches.
   */
  @Override
  public FeedItem findByType(final int channelId) {
    // playlist and Downloaded_Track_v3 are LEFT OUTER JOINs, so a track missing from either still
    // comes back, with NULL in their columns. The INNER JOIN on CHANNEL drops a track whose
    // channel_id has no channel row, and the method then returns null. Channel columns are aliased
    // so they do not collide with track.* names such as language or tags.
    final String _sql = "SELECT track.* , playlist.state as playlist_state, Downloaded_Track_v3.state as download_state, Downloaded_Track_v3.path as download_path, Downloaded_Track_v3.progress as download_progress, channel.name as channel_name, channel.img_url as channel_img_url,  channel.creator as channel_creator, channel.purchased as channel_purchased, channel.premium as channel_premium, channel.tags as channel_tags, channel.price as channel_price, channel.language as channel_language, channel.category as channel_category FROM track LEFT OUTER JOIN playlist ON track.track_id = playlist.track_id LEFT OUTER JOIN Downloaded_Track_v3 ON track.track_id = Downloaded_Track_v3.track_id INNER JOIN CHANNEL ON track.channel_id = channel.channel_id WHERE track.track_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    // Runs on the caller's thread, and Room throws here if that thread is inside a suspending
    // transaction, before any query is issued.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "track_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUploadTs = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_ts");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
      final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
      final int _cursorIndexOfReactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "reaction_type");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likes_count");
      final int _cursorIndexOfSharesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "shares_count");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
      final int _cursorIndexOfObjectMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "object_metadata");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfPriceInCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in_coins");
      final int _cursorIndexOfPurchased = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
      // Joined columns are looked up by their aliases, so renaming an alias in the SQL means
      // changing the matching lookup here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_state");
      final int _cursorIndexOfPosition_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
      final int _cursorIndexOfTitle_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "download_path");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_img_url");
      final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_creator");
      final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_purchased");
      final int _cursorIndexOfType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_premium");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_tags");
      final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_price");
      final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_language");
      final int _cursorIndexOfReactionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_category");
      final FeedItem _result;
      // Several playlist or download rows for the same track would give several joined rows, and
      // only the first of them is read.
      if(_cursor.moveToFirst()) {
        _result = new FeedItem();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setPosition(_cursor.getInt(_cursorIndexOfPosition_1));
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle_1)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle_1);
        }
        _result.setTitle(_tmpTitle);
        _result.setDuration(_cursor.getInt(_cursorIndexOfDuration));
        final String _tmpArtist;
        if (_cursor.isNull(_cursorIndexOfArtist)) {
          _tmpArtist = null;
        } else {
          _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        }
        _result.setArtist(_tmpArtist);
        final String _tmpImageUrl;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpImageUrl = null;
        } else {
          _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _result.setImageUrl(_tmpImageUrl);
        _result.setLikeCount(_cursor.getInt(_cursorIndexOfLikeCount));
        _result.setShareCount(_cursor.getInt(_cursorIndexOfShareCount));
        _result.setType(_cursor.getInt(_cursorIndexOfType_1));
        final String _tmpFilePath;
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _tmpFilePath = null;
        } else {
          _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        }
        _result.setFilePath(_tmpFilePath);
        _result.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
        _result.setPlayCount(_cursor.getInt(_cursorIndexOfPlayCount));
        _result.setReactionCount(_cursor.getInt(_cursorIndexOfReactionCount));
        // The track's own columns are read into a separate Track, which the FeedItem carries; null
        // handling is the same as in observeById.
        final Track _tmpTrack;
        _tmpTrack = new Track();
        _tmpTrack.setRank(_cursor.getInt(_cursorIndexOfRank));
        _tmpTrack.setTrackId(_cursor.getInt(_cursorIndexOfTrackId));
        final String _tmpTitle_1;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle_1 = null;
        } else {
          _tmpTitle_1 = _cursor.getString(_cursorIndexOfTitle);
        }
        _tmpTrack.setTitle(_tmpTitle_1);
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        _tmpTrack.setTags(_tmpTags);
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
        }
        _tmpTrack.setChannelId(_tmpChannelId);
        final Integer _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        }
        _tmpTrack.setUserId(_tmpUserId);
        _tmpTrack.setUploadTs(_cursor.getInt(_cursorIndexOfUploadTs));
        _tmpTrack.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _tmpTrack.setFlags(_cursor.getInt(_cursorIndexOfFlags));
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _tmpTrack.setUrl(_tmpUrl);
        _tmpTrack.setPlaysCount(_cursor.getInt(_cursorIndexOfPlaysCount));
        _tmpTrack.setCommentsCount(_cursor.getInt(_cursorIndexOfCommentsCount));
        _tmpTrack.setReactionType(_cursor.getInt(_cursorIndexOfReactionType));
        _tmpTrack.setLikesCount(_cursor.getInt(_cursorIndexOfLikesCount));
        _tmpTrack.setSharesCount(_cursor.getInt(_cursorIndexOfSharesCount));
        final String _tmpVideoUrl;
        if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
          _tmpVideoUrl = null;
        } else {
          _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        }
        _tmpTrack.setVideoUrl(_tmpVideoUrl);
        _tmpTrack.setWeight(_cursor.getDouble(_cursorIndexOfWeight));
        _tmpTrack.setTimeSpent(_cursor.getInt(_cursorIndexOfTimeSpent));
        _tmpTrack.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfObjectMetadata)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfObjectMetadata);
        }
        _tmpTrack.setObjectMetadata(Converters.fromJson(_tmp));
        _tmpTrack.setLanguage(_cursor.getInt(_cursorIndexOfLanguage));
        _tmpTrack.setType(_cursor.getInt(_cursorIndexOfType));
        _tmpTrack.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        _tmpTrack.setPriceInCoins(_cursor.getInt(_cursorIndexOfPriceInCoins));
        _tmpTrack.setPurchased(_cursor.getInt(_cursorIndexOfPurchased));
        _result.setTrack(_tmpTrack);
      } else {
        // Reached when the track is missing or when its channel row is missing, since both remove
        // the joined row.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to Room's pool. Unlike in the
      // LiveData methods, the object is released at once because it is used only once.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Blocking lookup of one track by track_id, named channelId here. It returns a TrackListItem
   * with the track's playlist state and its owner's first name, last name and picture, or null
   * when no row matches.
   */
  @Override
  public TrackListItem findBySlot(final int channelId) {
    // INNER JOIN USER excludes a track whose user_id is NULL or has no user row, so such a track
    // yields null even though it exists; the playlist join is optional.
    final String _sql = "SELECT track.* , playlist.state as playlist_state, user.first_name as user_first_name, user.last_name as user_last_name, user.picture as user_picture_url  FROM track LEFT OUTER JOIN playlist ON track.track_id = playlist.track_id INNER JOIN USER ON track.user_id = user.user_id WHERE track.track_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "track_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfUploadTs = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_ts");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
      final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
      final int _cursorIndexOfReactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "reaction_type");
      final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likes_count");
      final int _cursorIndexOfSharesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "shares_count");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
      final int _cursorIndexOfObjectMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "object_metadata");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfPriceInCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in_coins");
      final int _cursorIndexOfPurchased = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_state");
      // The three user aliases are looked up by name, and they are the only user columns this
      // method reads.
      final int _cursorIndexOfChannelId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "user_first_name");
      final int _cursorIndexOfStatus_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "user_last_name");
      final int _cursorIndexOfTitle_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "user_picture_url");
      final TrackListItem _result;
      if(_cursor.moveToFirst()) {
        _result = new TrackListItem();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        final String _tmpChannelId;
        if (_cursor.isNull(_cursorIndexOfChannelId_1)) {
          _tmpChannelId = null;
        } else {
          _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId_1);
        }
        _result.setChannelId(_tmpChannelId);
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus_1)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus_1);
        }
        _result.setStatus(_tmpStatus);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle_1)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle_1);
        }
        _result.setTitle(_tmpTitle);
        // The nested Track is filled from the track columns in the same way as in findByType.
        final Track _tmpTrack;
        _tmpTrack = new Track();
        _tmpTrack.setRank(_cursor.getInt(_cursorIndexOfRank));
        _tmpTrack.setTrackId(_cursor.getInt(_cursorIndexOfTrackId));
        final String _tmpTitle_1;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle_1 = null;
        } else {
          _tmpTitle_1 = _cursor.getString(_cursorIndexOfTitle);
        }
        _tmpTrack.setTitle(_tmpTitle_1);
        final String _tmpTags;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmpTags = null;
        } else {
          _tmpTags = _cursor.getString(_cursorIndexOfTags);
        }
        _tmpTrack.setTags(_tmpTags);
        final String _tmpChannelId_1;
        if (_cursor.isNull(_cursorIndexOfChannelId)) {
          _tmpChannelId_1 = null;
        } else {
          _tmpChannelId_1 = _cursor.getString(_cursorIndexOfChannelId);
        }
        _tmpTrack.setChannelId(_tmpChannelId_1);
        final Integer _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        }
        _tmpTrack.setUserId(_tmpUserId);
        _tmpTrack.setUploadTs(_cursor.getInt(_cursorIndexOfUploadTs));
        _tmpTrack.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _tmpTrack.setFlags(_cursor.getInt(_cursorIndexOfFlags));
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _tmpTrack.setUrl(_tmpUrl);
        _tmpTrack.setPlaysCount(_cursor.getInt(_cursorIndexOfPlaysCount));
        _tmpTrack.setCommentsCount(_cursor.getInt(_cursorIndexOfCommentsCount));
        _tmpTrack.setReactionType(_cursor.getInt(_cursorIndexOfReactionType));
        _tmpTrack.setLikesCount(_cursor.getInt(_cursorIndexOfLikesCount));
        _tmpTrack.setSharesCount(_cursor.getInt(_cursorIndexOfSharesCount));
        final String _tmpVideoUrl;
        if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
          _tmpVideoUrl = null;
        } else {
          _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        }
        _tmpTrack.setVideoUrl(_tmpVideoUrl);
        _tmpTrack.setWeight(_cursor.getDouble(_cursorIndexOfWeight));
        _tmpTrack.setTimeSpent(_cursor.getInt(_cursorIndexOfTimeSpent));
        _tmpTrack.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfObjectMetadata)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfObjectMetadata);
        }
        _tmpTrack.setObjectMetadata(Converters.fromJson(_tmp));
        _tmpTrack.setLanguage(_cursor.getInt(_cursorIndexOfLanguage));
        _tmpTrack.setType(_cursor.getInt(_cursorIndexOfType));
        _tmpTrack.setPosition(_cursor.getInt(_cursorIndexOfPosition));
        _tmpTrack.setPriceInCoins(_cursor.getInt(_cursorIndexOfPriceInCoins));
        _tmpTrack.setPurchased(_cursor.getInt(_cursorIndexOfPurchased));
        _result.setTrack(_tmpTrack);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData form of findByType, with the same SQL and the same FeedItem mapping. It holds null
   * while the track, or its channel row, is missing.
   */
  @Override
  public LiveData<FeedItem> observeByType(final int trackId) {
    final String _sql = "SELECT track.* , playlist.state as playlist_state, Downloaded_Track_v3.state as download_state, Downloaded_Track_v3.path as download_path, Downloaded_Track_v3.progress as download_progress, channel.name as channel_name, channel.img_url as channel_img_url,  channel.creator as channel_creator, channel.purchased as channel_purchased, channel.premium as channel_premium, channel.tags as channel_tags, channel.price as channel_price, channel.language as channel_language, channel.category as channel_category FROM track LEFT OUTER JOIN playlist ON track.track_id = playlist.track_id LEFT OUTER JOIN Downloaded_Track_v3 ON track.track_id = Downloaded_Track_v3.track_id INNER JOIN CHANNEL ON track.channel_id = channel.channel_id WHERE track.track_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trackId);
    // Listing all four tables means a change to a playlist, download or channel row refreshes the
    // item too, not only a change to the track itself.
    return __db.getInvalidationTracker().createLiveData(new String[]{"track","playlist","Downloaded_Track_v3","CHANNEL"}, false, new Callable<FeedItem>() {
      @Override
      public FeedItem call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "track_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUploadTs = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_ts");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfReactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "reaction_type");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likes_count");
          final int _cursorIndexOfSharesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "shares_count");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfObjectMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "object_metadata");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfPriceInCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in_coins");
          final int _cursorIndexOfPurchased = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_state");
          final int _cursorIndexOfPosition_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
          final int _cursorIndexOfTitle_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "download_path");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
          final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_img_url");
          final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_creator");
          final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_purchased");
          final int _cursorIndexOfType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_premium");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_tags");
          final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_price");
          final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_language");
          final int _cursorIndexOfReactionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_category");
          final FeedItem _result;
          if(_cursor.moveToFirst()) {
            _result = new FeedItem();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setPosition(_cursor.getInt(_cursorIndexOfPosition_1));
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle_1)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle_1);
            }
            _result.setTitle(_tmpTitle);
            _result.setDuration(_cursor.getInt(_cursorIndexOfDuration));
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            _result.setArtist(_tmpArtist);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            _result.setImageUrl(_tmpImageUrl);
            _result.setLikeCount(_cursor.getInt(_cursorIndexOfLikeCount));
            _result.setShareCount(_cursor.getInt(_cursorIndexOfShareCount));
            _result.setType(_cursor.getInt(_cursorIndexOfType_1));
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            _result.setFilePath(_tmpFilePath);
            _result.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
            _result.setPlayCount(_cursor.getInt(_cursorIndexOfPlayCount));
            _result.setReactionCount(_cursor.getInt(_cursorIndexOfReactionCount));
            final Track _tmpTrack;
            _tmpTrack = new Track();
            _tmpTrack.setRank(_cursor.getInt(_cursorIndexOfRank));
            _tmpTrack.setTrackId(_cursor.getInt(_cursorIndexOfTrackId));
            final String _tmpTitle_1;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle_1 = null;
            } else {
              _tmpTitle_1 = _cursor.getString(_cursorIndexOfTitle);
            }
            _tmpTrack.setTitle(_tmpTitle_1);
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTrack.setTags(_tmpTags);
            final String _tmpChannelId;
            if (_cursor.isNull(_cursorIndexOfChannelId)) {
              _tmpChannelId = null;
            } else {
              _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            }
            _tmpTrack.setChannelId(_tmpChannelId);
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            _tmpTrack.setUserId(_tmpUserId);
            _tmpTrack.setUploadTs(_cursor.getInt(_cursorIndexOfUploadTs));
            _tmpTrack.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _tmpTrack.setFlags(_cursor.getInt(_cursorIndexOfFlags));
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            _tmpTrack.setUrl(_tmpUrl);
            _tmpTrack.setPlaysCount(_cursor.getInt(_cursorIndexOfPlaysCount));
            _tmpTrack.setCommentsCount(_cursor.getInt(_cursorIndexOfCommentsCount));
            _tmpTrack.setReactionType(_cursor.getInt(_cursorIndexOfReactionType));
            _tmpTrack.setLikesCount(_cursor.getInt(_cursorIndexOfLikesCount));
            _tmpTrack.setSharesCount(_cursor.getInt(_cursorIndexOfSharesCount));
            final String _tmpVideoUrl;
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null;
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            }
            _tmpTrack.setVideoUrl(_tmpVideoUrl);
            _tmpTrack.setWeight(_cursor.getDouble(_cursorIndexOfWeight));
            _tmpTrack.setTimeSpent(_cursor.getInt(_cursorIndexOfTimeSpent));
            _tmpTrack.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfObjectMetadata)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfObjectMetadata);
            }
            _tmpTrack.setObjectMetadata(Converters.fromJson(_tmp));
            _tmpTrack.setLanguage(_cursor.getInt(_cursorIndexOfLanguage));
            _tmpTrack.setType(_cursor.getInt(_cursorIndexOfType));
            _tmpTrack.setPosition(_cursor.getInt(_cursorIndexOfPosition));
            _tmpTrack.setPriceInCoins(_cursor.getInt(_cursorIndexOfPriceInCoins));
            _tmpTrack.setPurchased(_cursor.getInt(_cursorIndexOfPurchased));
            _result.setTrack(_tmpTrack);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Gives the pooled query back only at finalization, for the same reason as in observeById.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns a LiveData of a Subscription for the track whose track_id equals the argument, named
   * channelId here, combining the track with its channel, user and playlist rows. Each joined part
   * is null when its join found nothing, and the whole value is null when the track is missing.
   */
  @Override
  public LiveData<Subscription> observeByChannelId(final long channelId) {
    // Every column has its own alias and every join is LEFT OUTER, so a track with no channel,
    // user or playlist row still yields a row, with NULL in those columns. The SELECT order fixes
    // the cursor positions read below.
    final String _sql = "SELECT track._id as track__id, track.track_id as track_track_id, track.title as track_title, track.tags as track_tags, track.channel_id as track_channel_id, track.user_id as track_user_id, track.position as track_position, track.object_metadata as track_object_metadata, track.flags as track_flags, track.plays_count as track_plays_count, track.url as track_url, track.comments_count as track_comments_count, track.reaction_type as track_reaction_type, track.likes_count as track_likes_count, track.shares_count as track_shares_count, track.video_url as track_video_url, track.weight as track_weight, track.time_spent as track_time_spent, track.type as track_type, track.language as track_language, track.price_in_coins as track_price_in_coins, channel._id as channel__id, channel.channel_id as channel_channel_id, channel.name as channel_name, channel.description as channel_description, channel.img_url as channel_img_url, channel.language as channel_language, channel.client_flags as channel_client_flags, channel.category as channel_category, channel.subscribed as channel_subscribed, channel.creator as channel_creator, channel.subscribers_count as channel_subscribers_count, channel.comments_count as channel_comments_count, user._id as user__id, user.user_id as user_user_id, user.first_name as user_first_name, user.last_name as user_last_name, user.picture as user_picture, user.bio as user_bio, user.rank as user_rank, user.following as user_following, user.followers_count as user_followers_count, user.following_count as user_following_count, user.subscription_count as user_subscription_count, user.flags as user_flags, user.weight as user_weight, playlist.state as playback_state FROM track LEFT OUTER JOIN channel ON track.channel_id = channel.channel_id LEFT OUTER JOIN user ON track.user_id = user.user_id LEFT OUTER JOIN playlist on track.track_id = playlist.track_id WHERE track.track_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    // The query re-runs after changes to any of the four joined tables.
    return __db.getInvalidationTracker().createLiveData(new String[]{"track","channel","user","playlist"}, false, new Callable<Subscription>() {
      @Override
      public Subscription call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Positions are fixed rather than looked up: 0 to 20 are the track columns in SELECT
          // order, 21 to 32 the channel columns, 33 to 45 the user columns, and 46 is
          // playback_state. Adding, removing or reordering a column in the SQL shifts every later
          // position, so these numbers must move with it.
          final int _cursorIndexOfId = 0;
          final int _cursorIndexOfIndex = 1;
          final int _cursorIndexOfUserId = 2;
          final int _cursorIndexOfFirstName = 3;
          final int _cursorIndexOfLastName = 4;
          final int _cursorIndexOfPicture = 5;
          final int _cursorIndexOfBio = 6;
          final int _cursorIndexOfAge = 7;
          final int _cursorIndexOfFriends = 8;
          final int _cursorIndexOfFollowing = 9;
          final int _cursorIndexOfSessions = 10;
          final int _cursorIndexOfLanguage = 11;
          final int _cursorIndexOfFlags = 12;
          final int _cursorIndexOfRank = 13;
          final int _cursorIndexOfRating = 14;
          final int _cursorIndexOfId_1 = 15;
          final int _cursorIndexOfIndex_1 = 16;
          final int _cursorIndexOfChannelId = 17;
          final int _cursorIndexOfLink = 18;
          final int _cursorIndexOfName = 19;
          final int _cursorIndexOfDescription = 20;
          final int _cursorIndexOfPicture_1 = 21;
          final int _cursorIndexOfFriends_1 = 22;
          final int _cursorIndexOfFollowing_1 = 23;
          final int _cursorIndexOfSessions_1 = 24;
          final int _cursorIndexOfLanguage_1 = 25;
          final int _cursorIndexOfFlags_1 = 26;
          final int _cursorIndexOfPlaylist = 27;
          final int _cursorIndexOfVideo = 28;
          final int _cursorIndexOfCaption = 29;
          final int _cursorIndexOfImageUrl = 30;
          final int _cursorIndexOfType = 31;
          final int _cursorIndexOfCount = 32;
          final int _cursorIndexOfCount_1 = 33;
          final int _cursorIndexOfType_1 = 34;
          final int _cursorIndexOfRank_1 = 35;
          final int _cursorIndexOfRating_1 = 36;
          final int _cursorIndexOfIndex_2 = 37;
          final int _cursorIndexOfDuration = 38;
          final int _cursorIndexOfName_1 = 39;
          final int _cursorIndexOfFlags_2 = 40;
          final int _cursorIndexOfWeight = 41;
          final int _cursorIndexOfRank_2 = 42;
          final int _cursorIndexOfIndex_3 = 43;
          final int _cursorIndexOfState = 44;
          final int _cursorIndexOfVersion = 45;
          final int _cursorIndexOfPlaybackState = 46;
          final Subscription _result;
          // Only the first joined row is read.
          if(_cursor.moveToFirst()) {
            _result = new Subscription();
            // playback_state, at position 46, is stored on the Subscription itself rather than on
            // any nested part.
            _result.setVersion(_cursor.getInt(_cursorIndexOfPlaybackState));
            final Track _tmpChannel;
            // The Track is built unless every one of positions 0 to 20 is NULL.
            if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfPicture) && _cursor.isNull(_cursorIndexOfBio) && _cursor.isNull(_cursorIndexOfAge) && _cursor.isNull(_cursorIndexOfFriends) && _cursor.isNull(_cursorIndexOfFollowing) && _cursor.isNull(_cursorIndexOfSessions) && _cursor.isNull(_cursorIndexOfLanguage) && _cursor.isNull(_cursorIndexOfFlags) && _cursor.isNull(_cursorIndexOfRank) && _cursor.isNull(_cursorIndexOfRating) && _cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfIndex_1) && _cursor.isNull(_cursorIndexOfChannelId) && _cursor.isNull(_cursorIndexOfLink) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfDescription))) {
              _tmpChannel = new Track();
              _tmpChannel.setRank(_cursor.getInt(_cursorIndexOfId));
              _tmpChannel.setTrackId(_cursor.getInt(_cursorIndexOfIndex));
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfUserId)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfUserId);
              }
              _tmpChannel.setTitle(_tmpTitle);
              final String _tmpTags;
              if (_cursor.isNull(_cursorIndexOfFirstName)) {
                _tmpTags = null;
              } else {
                _tmpTags = _cursor.getString(_cursorIndexOfFirstName);
              }
              _tmpChannel.setTags(_tmpTags);
              final String _tmpChannelId;
              if (_cursor.isNull(_cursorIndexOfLastName)) {
                _tmpChannelId = null;
              } else {
                _tmpChannelId = _cursor.getString(_cursorIndexOfLastName);
              }
              _tmpChannel.setChannelId(_tmpChannelId);
              final Integer _tmpUserId;
              if (_cursor.isNull(_cursorIndexOfPicture)) {
                _tmpUserId = null;
              } else {
                _tmpUserId = _cursor.getInt(_cursorIndexOfPicture);
              }
              _tmpChannel.setUserId(_tmpUserId);
              // Position 6 is track.position. The SELECT has no upload_ts, status, time_created or
              // purchased, so those Track fields stay as new Track() leaves them.
              _tmpChannel.setPosition(_cursor.getInt(_cursorIndexOfBio));
              final String _tmpObjectMetadata;
              if (_cursor.isNull(_cursorIndexOfAge)) {
                _tmpObjectMetadata = null;
              } else {
                _tmpObjectMetadata = _cursor.getString(_cursorIndexOfAge);
              }
              _tmpChannel.setObjectMetadata(Converters.fromJson(_tmpObjectMetadata));
              _tmpChannel.setFlags(_cursor.getInt(_cursorIndexOfFriends));
              _tmpChannel.setPlaysCount(_cursor.getInt(_cursorIndexOfFollowing));
              final String _tmpUrl;
              if (_cursor.isNull(_cursorIndexOfSessions)) {
                _tmpUrl = null;
              } else {
                _tmpUrl = _cursor.getString(_cursorIndexOfSessions);
              }
              _tmpChannel.setUrl(_tmpUrl);
              _tmpChannel.setCommentsCount(_cursor.getInt(_cursorIndexOfLanguage));
              _tmpChannel.setReactionType(_cursor.getInt(_cursorIndexOfFlags));
              _tmpChannel.setLikesCount(_cursor.getInt(_cursorIndexOfRank));
              _tmpChannel.setSharesCount(_cursor.getInt(_cursorIndexOfRating));
              final String _tmpVideoUrl;
              if (_cursor.isNull(_cursorIndexOfId_1)) {
                _tmpVideoUrl = null;
              } else {
                _tmpVideoUrl = _cursor.getString(_cursorIndexOfId_1);
              }
              _tmpChannel.setVideoUrl(_tmpVideoUrl);
              _tmpChannel.setWeight(_cursor.getDouble(_cursorIndexOfIndex_1));
              _tmpChannel.setTimeSpent(_cursor.getInt(_cursorIndexOfChannelId));
              _tmpChannel.setType(_cursor.getInt(_cursorIndexOfLink));
              _tmpChannel.setLanguage(_cursor.getInt(_cursorIndexOfName));
              _tmpChannel.setPriceInCoins(_cursor.getInt(_cursorIndexOfDescription));
            } else {
              _tmpChannel = null;
            }
            _result.setChannel(_tmpChannel);
            final Schedule _tmpDetails;
            // Positions 21 to 32, the channel columns, are copied into a Schedule. When the LEFT
            // OUTER JOIN found no channel they are all NULL, and the Schedule is null.
            if (! (_cursor.isNull(_cursorIndexOfPicture_1) && _cursor.isNull(_cursorIndexOfFriends_1) && _cursor.isNull(_cursorIndexOfFollowing_1) && _cursor.isNull(_cursorIndexOfSessions_1) && _cursor.isNull(_cursorIndexOfLanguage_1) && _cursor.isNull(_cursorIndexOfFlags_1) && _cursor.isNull(_cursorIndexOfPlaylist) && _cursor.isNull(_cursorIndexOfVideo) && _cursor.isNull(_cursorIndexOfCaption) && _cursor.isNull(_cursorIndexOfImageUrl) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfCount))) {
              _tmpDetails = new Schedule();
              _tmpDetails.setSequenceNo(_cursor.getInt(_cursorIndexOfPicture_1));
              final String _tmpTitle_1;
              if (_cursor.isNull(_cursorIndexOfFriends_1)) {
                _tmpTitle_1 = null;
              } else {
                _tmpTitle_1 = _cursor.getString(_cursorIndexOfFriends_1);
              }
              _tmpDetails.setTitle(_tmpTitle_1);
              final String _tmpSlug;
              if (_cursor.isNull(_cursorIndexOfFollowing_1)) {
                _tmpSlug = null;
              } else {
                _tmpSlug = _cursor.getString(_cursorIndexOfFollowing_1);
              }
              _tmpDetails.setSlug(_tmpSlug);
              final String _tmpDescription;
              if (_cursor.isNull(_cursorIndexOfSessions_1)) {
                _tmpDescription = null;
              } else {
                _tmpDescription = _cursor.getString(_cursorIndexOfSessions_1);
              }
              _tmpDetails.setDescription(_tmpDescription);
              final String _tmpCategory;
              if (_cursor.isNull(_cursorIndexOfLanguage_1)) {
                _tmpCategory = null;
              } else {
                _tmpCategory = _cursor.getString(_cursorIndexOfLanguage_1);
              }
              _tmpDetails.setCategory(_tmpCategory);
              _tmpDetails.setVersion(_cursor.getInt(_cursorIndexOfFlags_1));
              _tmpDetails.setRank(_cursor.getInt(_cursorIndexOfPlaylist));
              _tmpDetails.setDepth(_cursor.getInt(_cursorIndexOfVideo));
              _tmpDetails.setOffset(_cursor.getInt(_cursorIndexOfCaption));
              _tmpDetails.setEpisodes(_cursor.getInt(_cursorIndexOfImageUrl));
              _tmpDetails.setMaxRetries(_cursor.getInt(_cursorIndexOfType));
              _tmpDetails.setLevel(_cursor.getInt(_cursorIndexOfCount));
            } else {
              _tmpDetails = null;
            }
            _result.setDetails(_tmpDetails);
            final User _tmpProfile;
            // Positions 33 to 45, the user columns, become a User; a missing user row leaves them
            // all NULL and the profile null.
            if (! (_cursor.isNull(_cursorIndexOfCount_1) && _cursor.isNull(_cursorIndexOfType_1) && _cursor.isNull(_cursorIndexOfRank_1) && _cursor.isNull(_cursorIndexOfRating_1) && _cursor.isNull(_cursorIndexOfIndex_2) && _cursor.isNull(_cursorIndexOfDuration) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfFlags_2) && _cursor.isNull(_cursorIndexOfWeight) && _cursor.isNull(_cursorIndexOfRank_2) && _cursor.isNull(_cursorIndexOfIndex_3) && _cursor.isNull(_cursorIndexOfState) && _cursor.isNull(_cursorIndexOfVersion))) {
              _tmpProfile = new User();
              _tmpProfile.setIndex(_cursor.getInt(_cursorIndexOfCount_1));
              _tmpProfile.setUserId(_cursor.getInt(_cursorIndexOfType_1));
              final String _tmpFirstName;
              if (_cursor.isNull(_cursorIndexOfRank_1)) {
                _tmpFirstName = null;
              } else {
                _tmpFirstName = _cursor.getString(_cursorIndexOfRank_1);
              }
              _tmpProfile.setFirstName(_tmpFirstName);
              final String _tmpLastName;
              if (_cursor.isNull(_cursorIndexOfRating_1)) {
                _tmpLastName = null;
              } else {
                _tmpLastName = _cursor.getString(_cursorIndexOfRating_1);
              }
              _tmpProfile.setLastName(_tmpLastName);
              final String _tmpPicture;
              if (_cursor.isNull(_cursorIndexOfIndex_2)) {
                _tmpPicture = null;
              } else {
                _tmpPicture = _cursor.getString(_cursorIndexOfIndex_2);
              }
              _tmpProfile.setPicture(_tmpPicture);
              final String _tmpBio;
              if (_cursor.isNull(_cursorIndexOfDuration)) {
                _tmpBio = null;
              } else {
                _tmpBio = _cursor.getString(_cursorIndexOfDuration);
              }
              _tmpProfile.setBio(_tmpBio);
              _tmpProfile.setAge(_cursor.getInt(_cursorIndexOfName_1));
              // The Integer and Double setters keep NULL user columns as null, unlike the
              // primitive getInt reads around them.
              final Integer _tmpFollowing;
              if (_cursor.isNull(_cursorIndexOfFlags_2)) {
                _tmpFollowing = null;
              } else {
                _tmpFollowing = _cursor.getInt(_cursorIndexOfFlags_2);
              }
              _tmpProfile.setFollowing(_tmpFollowing);
              final Integer _tmpFriends;
              if (_cursor.isNull(_cursorIndexOfWeight)) {
                _tmpFriends = null;
              } else {
                _tmpFriends = _cursor.getInt(_cursorIndexOfWeight);
              }
              _tmpProfile.setFriends(_tmpFriends);
              final Integer _tmpSessions;
              if (_cursor.isNull(_cursorIndexOfRank_2)) {
                _tmpSessions = null;
              } else {
                _tmpSessions = _cursor.getInt(_cursorIndexOfRank_2);
              }
              _tmpProfile.setSessions(_tmpSessions);
              final Integer _tmpLevel;
              if (_cursor.isNull(_cursorIndexOfIndex_3)) {
                _tmpLevel = null;
              } else {
                _tmpLevel = _cursor.getInt(_cursorIndexOfIndex_3);
              }
              _tmpProfile.setLevel(_tmpLevel);
              _tmpProfile.setUploadCount(_cursor.getInt(_cursorIndexOfState));
              final Double _tmpRating;
              if (_cursor.isNull(_cursorIndexOfVersion)) {
                _tmpRating = null;
              } else {
                _tmpRating = _cursor.getDouble(_cursorIndexOfVersion);
              }
              _tmpProfile.setRating(_tmpRating);
            } else {
              _tmpProfile = null;
            }
            _result.setProfile(_tmpProfile);
          } else {
            // Reached only when no track matches, since the FROM table is track and every join is
            // optional.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Gives the pooled query back only at finalization, as in observeById.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns a LiveData list of FeedItems for every track of the given channel id, highest weight
   * first. Channel, playlist and download columns are joined as in findByType. When the channel
   * has no tracks the list is empty, not null.
   */
  @Override
  public LiveData<List<FeedItem>> observeByQuery(final String channelId) {
    // weight is the only sort key, so tracks with equal weight come back in whatever order SQLite
    // produces.
    final String _sql = "SELECT track.* , playlist.state as playlist_state, Downloaded_Track_v3.state as download_state, Downloaded_Track_v3.path as download_path, Downloaded_Track_v3.progress as download_progress, channel.name as channel_name, channel.img_url as channel_img_url,  channel.creator as channel_creator, channel.purchased as channel_purchased, channel.premium as channel_premium, channel.tags as channel_tags, channel.price as channel_price, channel.language as channel_language, channel.category as channel_category FROM track LEFT OUTER JOIN playlist ON track.track_id = playlist.track_id LEFT OUTER JOIN Downloaded_Track_v3 ON track.track_id = Downloaded_Track_v3.track_id INNER JOIN CHANNEL ON track.channel_id = channel.channel_id WHERE track.channel_id = ? ORDER BY weight DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null channel id is bound as NULL, which matches no row and yields an empty list.
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"track","playlist","Downloaded_Track_v3","CHANNEL"}, false, new Callable<List<FeedItem>>() {
      @Override
      public List<FeedItem> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "track_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUploadTs = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_ts");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfReactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "reaction_type");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likes_count");
          final int _cursorIndexOfSharesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "shares_count");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfObjectMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "object_metadata");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfPriceInCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in_coins");
          final int _cursorIndexOfPurchased = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_state");
          final int _cursorIndexOfPosition_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
          final int _cursorIndexOfTitle_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "download_path");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
          final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_img_url");
          final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_creator");
          final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_purchased");
          final int _cursorIndexOfType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_premium");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_tags");
          final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_price");
          final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_language");
          final int _cursorIndexOfReactionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_category");
          // The capacity comes from getCount, which makes the cursor count its rows before the
          // loop walks them.
          final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row once, in ORDER
          // BY order.
          while(_cursor.moveToNext()) {
            final FeedItem _item;
            _item = new FeedItem();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setPosition(_cursor.getInt(_cursorIndexOfPosition_1));
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle_1)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle_1);
            }
            _item.setTitle(_tmpTitle);
            _item.setDuration(_cursor.getInt(_cursorIndexOfDuration));
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            _item.setArtist(_tmpArtist);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            _item.setImageUrl(_tmpImageUrl);
            _item.setLikeCount(_cursor.getInt(_cursorIndexOfLikeCount));
            _item.setShareCount(_cursor.getInt(_cursorIndexOfShareCount));
            _item.setType(_cursor.getInt(_cursorIndexOfType_1));
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            _item.setFilePath(_tmpFilePath);
            _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
            _item.setPlayCount(_cursor.getInt(_cursorIndexOfPlayCount));
            _item.setReactionCount(_cursor.getInt(_cursorIndexOfReactionCount));
            final Track _tmpTrack;
            _tmpTrack = new Track();
            _tmpTrack.setRank(_cursor.getInt(_cursorIndexOfRank));
            _tmpTrack.setTrackId(_cursor.getInt(_cursorIndexOfTrackId));
            final String _tmpTitle_1;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle_1 = null;
            } else {
              _tmpTitle_1 = _cursor.getString(_cursorIndexOfTitle);
            }
            _tmpTrack.setTitle(_tmpTitle_1);
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTrack.setTags(_tmpTags);
            final String _tmpChannelId;
            if (_cursor.isNull(_cursorIndexOfChannelId)) {
              _tmpChannelId = null;
            } else {
              _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            }
            _tmpTrack.setChannelId(_tmpChannelId);
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            _tmpTrack.setUserId(_tmpUserId);
            _tmpTrack.setUploadTs(_cursor.getInt(_cursorIndexOfUploadTs));
            _tmpTrack.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _tmpTrack.setFlags(_cursor.getInt(_cursorIndexOfFlags));
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            _tmpTrack.setUrl(_tmpUrl);
            _tmpTrack.setPlaysCount(_cursor.getInt(_cursorIndexOfPlaysCount));
            _tmpTrack.setCommentsCount(_cursor.getInt(_cursorIndexOfCommentsCount));
            _tmpTrack.setReactionType(_cursor.getInt(_cursorIndexOfReactionType));
            _tmpTrack.setLikesCount(_cursor.getInt(_cursorIndexOfLikesCount));
            _tmpTrack.setSharesCount(_cursor.getInt(_cursorIndexOfSharesCount));
            final String _tmpVideoUrl;
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null;
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            }
            _tmpTrack.setVideoUrl(_tmpVideoUrl);
            _tmpTrack.setWeight(_cursor.getDouble(_cursorIndexOfWeight));
            _tmpTrack.setTimeSpent(_cursor.getInt(_cursorIndexOfTimeSpent));
            _tmpTrack.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfObjectMetadata)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfObjectMetadata);
            }
            _tmpTrack.setObjectMetadata(Converters.fromJson(_tmp));
            _tmpTrack.setLanguage(_cursor.getInt(_cursorIndexOfLanguage));
            _tmpTrack.setType(_cursor.getInt(_cursorIndexOfType));
            _tmpTrack.setPosition(_cursor.getInt(_cursorIndexOfPosition));
            _tmpTrack.setPriceInCoins(_cursor.getInt(_cursorIndexOfPriceInCoins));
            _tmpTrack.setPurchased(_cursor.getInt(_cursorIndexOfPurchased));
            _item.setTrack(_tmpTrack);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Gives the pooled query back only at finalization, as in observeById.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Uses the same join and FeedItem mapping as observeByQuery for one channel id, but orders by
   * upload time in a direction chosen by that channel's client_flags.
   */
  @Override
  public LiveData<List<FeedItem>> observeByName(final String channelId) {
    // When both low bits of client_flags are set (flags & 3 = 3), the first CASE yields upload_ts
    // and the list runs oldest first; otherwise the second CASE does and it runs newest first. For
    // client_flags 7, 7 & 3 = 3 gives ascending order; for 1, 1 & 3 = 1 gives descending. All rows
    // share one channel, so the other CASE is NULL for every row and does not change the order.
    final String _sql = "SELECT track.* , playlist.state as playlist_state, Downloaded_Track_v3.state as download_state, Downloaded_Track_v3.path as download_path, Downloaded_Track_v3.progress as download_progress, channel.name as channel_name, channel.img_url as channel_img_url,  channel.creator as channel_creator, channel.purchased as channel_purchased, channel.premium as channel_premium, channel.tags as channel_tags, channel.price as channel_price, channel.language as channel_language, channel.category as channel_category  FROM track LEFT OUTER JOIN playlist ON track.track_id = playlist.track_id LEFT OUTER JOIN Downloaded_Track_v3 ON track.track_id = Downloaded_Track_v3.track_id INNER JOIN CHANNEL ON track.channel_id = channel.channel_id WHERE track.channel_id=? ORDER BY CASE WHEN (channel.client_flags & 3 = 3) THEN upload_ts END ASC, CASE WHEN (channel.client_flags & 3 != 3) THEN upload_ts END DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (channelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, channelId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"track","playlist","Downloaded_Track_v3","CHANNEL"}, false, new Callable<List<FeedItem>>() {
      @Override
      public List<FeedItem> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "track_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfUploadTs = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_ts");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfPlaysCount = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfCommentsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfReactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "reaction_type");
          final int _cursorIndexOfLikesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "likes_count");
          final int _cursorIndexOfSharesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "shares_count");
          final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfObjectMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "object_metadata");
          final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfPriceInCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in_coins");
          final int _cursorIndexOfPurchased = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_state");
          final int _cursorIndexOfPosition_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "download_state");
          final int _cursorIndexOfTitle_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "download_path");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
          final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_name");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_img_url");
          final int _cursorIndexOfLikeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_creator");
          final int _cursorIndexOfShareCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_purchased");
          final int _cursorIndexOfType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_premium");
          final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_tags");
          final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_price");
          final int _cursorIndexOfPlayCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_language");
          final int _cursorIndexOfReactionCount = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_category");
          final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FeedItem _item;
            _item = new FeedItem();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setPosition(_cursor.getInt(_cursorIndexOfPosition_1));
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle_1)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle_1);
            }
            _item.setTitle(_tmpTitle);
            _item.setDuration(_cursor.getInt(_cursorIndexOfDuration));
            final String _tmpArtist;
            if (_cursor.isNull(_cursorIndexOfArtist)) {
              _tmpArtist = null;
            } else {
              _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
            }
            _item.setArtist(_tmpArtist);
            final String _tmpImageUrl;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpImageUrl = null;
            } else {
              _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            }
            _item.setImageUrl(_tmpImageUrl);
            _item.setLikeCount(_cursor.getInt(_cursorIndexOfLikeCount));
            _item.setShareCount(_cursor.getInt(_cursorIndexOfShareCount));
            _item.setType(_cursor.getInt(_cursorIndexOfType_1));
            final String _tmpFilePath;
            if (_cursor.isNull(_cursorIndexOfFilePath)) {
              _tmpFilePath = null;
            } else {
              _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
            }
            _item.setFilePath(_tmpFilePath);
            _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
            _item.setPlayCount(_cursor.getInt(_cursorIndexOfPlayCount));
            _item.setReactionCount(_cursor.getInt(_cursorIndexOfReactionCount));
            final Track _tmpTrack;
            _tmpTrack = new Track();
            _tmpTrack.setRank(_cursor.getInt(_cursorIndexOfRank));
            _tmpTrack.setTrackId(_cursor.getInt(_cursorIndexOfTrackId));
            final String _tmpTitle_1;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle_1 = null;
            } else {
              _tmpTitle_1 = _cursor.getString(_cursorIndexOfTitle);
            }
            _tmpTrack.setTitle(_tmpTitle_1);
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            _tmpTrack.setTags(_tmpTags);
            final String _tmpChannelId;
            if (_cursor.isNull(_cursorIndexOfChannelId)) {
              _tmpChannelId = null;
            } else {
              _tmpChannelId = _cursor.getString(_cursorIndexOfChannelId);
            }
            _tmpTrack.setChannelId(_tmpChannelId);
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            _tmpTrack.setUserId(_tmpUserId);
            _tmpTrack.setUploadTs(_cursor.getInt(_cursorIndexOfUploadTs));
            _tmpTrack.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _tmpTrack.setFlags(_cursor.getInt(_cursorIndexOfFlags));
            final String _tmpUrl;
            if (_cursor.isNull(_cursorIndexOfUrl)) {
              _tmpUrl = null;
            } else {
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            }
            _tmpTrack.setUrl(_tmpUrl);
            _tmpTrack.setPlaysCount(_cursor.getInt(_cursorIndexOfPlaysCount));
            _tmpTrack.setCommentsCount(_cursor.getInt(_cursorIndexOfCommentsCount));
            _tmpTrack.setReactionType(_cursor.getInt(_cursorIndexOfReactionType));
            _tmpTrack.setLikesCount(_cursor.getInt(_cursorIndexOfLikesCount));
            _tmpTrack.setSharesCount(_cursor.getInt(_cursorIndexOfSharesCount));
            final String _tmpVideoUrl;
            if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
              _tmpVideoUrl = null;
            } else {
              _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
            }
            _tmpTrack.setVideoUrl(_tmpVideoUrl);
            _tmpTrack.setWeight(_cursor.getDouble(_cursorIndexOfWeight));
            _tmpTrack.setTimeSpent(_cursor.getInt(_cursorIndexOfTimeSpent));
            _tmpTrack.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfObjectMetadata)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfObjectMetadata);
            }
            _tmpTrack.setObjectMetadata(Converters.fromJson(_tmp));
            _tmpTrack.setLanguage(_cursor.getInt(_cursorIndexOfLanguage));
            _tmpTrack.setType(_cursor.getInt(_cursorIndexOfType));
            _tmpTrack.setPosition(_cursor.getInt(_cursorIndexOfPosition));
            _tmpTrack.setPriceInCoins(_cursor.getInt(_cursorIndexOfPriceInCoins));
            _tmpTrack.setPurchased(_cursor.getInt(_cursorIndexOfPurchased));
            _item.setTrack(_tmpTrack);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Gives the pooled query back only at finalization, as in observeById.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Tracks whose flags hold every bit of bitmask (flags & mask = mask), each with its user row or,
   * failing that, its channel row. LEFT OUTER JOIN keeps a track with neither.
   */
  @Override
  public LiveData<List<TrackItem>> getTracksByFlagMask(final int bitmask) {
    // Both placeholders take the mask, giving (flags & mask) = mask. With mask 5, flags 7 matches
    // because 7 & 5 = 5, and flags 4 does not because 4 & 5 = 4. A mask of 0 matches every track.
    final String _sql = "SELECT track.track_id, track.title, track.url, track.object_metadata, user.user_id as user_user_id, user.first_name as user_first_name, user.last_name as user_last_name, user.picture as user_picture, channel.channel_id as channel_channel_id, channel.name as channel_name, channel.img_url as channel_img_url FROM track LEFT OUTER JOIN user ON track.user_id = user.user_id LEFT OUTER JOIN channel ON track.channel_id = channel.channel_id WHERE track.flags & ? = ?";
    // Acquired with room for two arguments, one per placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, bitmask);
    _statement.bindLong(2, bitmask);
    // The list re-runs after changes to track, user or channel rows.
    return __db.getInvalidationTracker().createLiveData(new String[]{"track","user","channel"}, false, new Callable<List<TrackItem>>() {
      @Override
      public List<TrackItem> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<TrackItem> _result = new ArrayList<TrackItem>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Columns are read by position in SELECT order: 0 to 3 track, 4 to 7 user and 8 to 10
            // channel. Only track_id, title, url and object_metadata are filled on this Track.
            final Track _tmpTrack = new Track();
            _tmpTrack.setTrackId(_cursor.getInt(0));
            _tmpTrack.setTitle(_cursor.getString(1));
            _tmpTrack.setUrl(_cursor.getString(2));
            _tmpTrack.setObjectMetadata(Converters.fromJson(_cursor.getString(3)));
            final TrackItem _item = new TrackItem();
            _item.setTrackEntity(_tmpTrack);
            // user_user_id is NULL when the LEFT OUTER JOIN found no user, so the user part is set
            // only when a user row exists.
            if (!_cursor.isNull(4)) {
              final User _tmpUser = new User();
              _tmpUser.setUserId(_cursor.getInt(4));
              _tmpUser.setFirstName(_cursor.getString(5));
              _tmpUser.setLastName(_cursor.getString(6));
              _tmpUser.setPicture(_cursor.getString(7));
              _item.setUserEntity(_tmpUser);
            }
            // The channel part is tested on its own, so an item can carry a user, a channel, both
            // or neither.
            if (!_cursor.isNull(8)) {
              final ChannelEntity _tmpChannel = new ChannelEntity();
              _tmpChannel.setChannelId(_cursor.getString(8));
              _tmpChannel.setName(_cursor.getString(9));
              _tmpChannel.setImgUrl(_cursor.getString(10));
              _item.setChannelEntity(_tmpChannel);
            }
            _result.add(_item);
          }
          // An empty list, not null, is returned when no track matches the mask.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Gives the pooled query back only at finalization, as in observeById.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
