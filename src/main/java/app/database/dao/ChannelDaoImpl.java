/*
 * Stores and reads rows of the channel table for Room, copying each row to and from a Schedule one
 * column at a time. Writes go through three entity adapters (insert with REPLACE, insert with
 * IGNORE, update by _id) and several shared single-statement updates and deletes, and every write
 * method wraps its work in a transaction on __db. Every reader except getByKey returns LiveData.
 * That LiveData's Callable reruns a bound query whenever the invalidation tracker reports a write
 * to the tables it watches. Joined readers wrap the Schedule in ChannelEntry, Selection or
 * ScheduleSummary, adding a category or user column. The adapters and shared statements are built
 * once in the constructor and are tied to the RoomDatabase passed in there.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.channels.ChannelEntry;
import app.data.JsonUtils;
import app.data.Schedule;
import app.data.ScheduleSummary;
import app.data.Selection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * DAO for the channel table in which each public method overrides TrackDao2, and only upsert calls
 * back into the superclass. A Schedule's getters and setters do not share names with the columns
 * they use, so the bind methods and cursor mappings below are the only record of which field goes
 * to which column.
 */
public final class ChannelDaoImpl extends TrackDao2 {
  /**
   * Database that owns every adapter and shared statement below; all transactions, queries and
   * invalidation tracking in this class go through it, and it is set once in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter whose conflict policy is REPLACE; updateAll is its only caller, so a list
   * element whose key already exists overwrites that stored row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSchedule;

  /**
   * Insert adapter whose conflict policy is IGNORE; insert and insertAll use it, so an element
   * that collides with an existing key is dropped without an exception.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSchedule_1;

  /**
   * Update adapter that rewrites all 27 columns of the row whose _id equals the entity's sequence
   * number; update is its only caller.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSchedule;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCount;

  /**
   * Backs updateCountField. A SharedSQLiteStatement hands out its cached compiled statement while
   * no one holds it and compiles a fresh one otherwise, so each acquire in this class is paired
   * with a release in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateField;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Backs insertDetails, which rewrites seven descriptive columns of the row with a given
   * channel_id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDetails;

  /**
   * Backs deleteById, whose SQL filters on time_created rather than on any id column.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Backs deleteAll; its SQL removes only rows whose purchased value is 1.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll_1;

  /**
   * Backs updateIntField. The increment is done inside the SQL, so the method never reads the
   * current count into Java before writing it back.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateIntField;

  /**
   * Backs deleteByKey; its SQL marks the row with is_removed_from_history = 1 and leaves the row
   * in the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  /**
   * Builds the three entity adapters and the shared statements once. Their SQL text is requested
   * only when a statement is first compiled, on the first insert, handle or acquire, so the
   * constructor itself does not touch the database.
   */
  public ChannelDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // REPLACE adapter. SQLite's OR REPLACE resolves a unique or primary key clash by deleting the
    // row that blocks it and inserting this one in its place, instead of updating the old row in
    // place.
    this.__insertionAdapterOfSchedule = new EntityInsertionAdapter(__db) {
      @Override
      protected String createQuery() {
        // Columns and placeholders are matched by position: the nth column name takes bind index n
        // below. nullif(?, 0) turns a sequence number of 0 into NULL in _id, so when _id is an
        // integer primary key SQLite picks the key; a sequence number of 42 is stored as 42.
        return "INSERT OR REPLACE INTO `channel` (`_id`,`channel_id`,`name`,`description`,`img_url`,`language`,`client_flags`,`category`,`subscribed`,`creator`,`plays_count`,`subscribers_count`,`comments_count`,`status`,`config`,`tags`,`category_ids`,`time_created`,`purchased`,`price`,`currency`,`weight`,`new_release_weight`,`recommended_channels`,`premium`,`original`,`is_removed_from_history`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Untyped entry point the adapter calls for each entity. The cast means anything other than
      // a Schedule throws ClassCastException before a single value is bound.
      @Override
      protected void bind(SupportSQLiteStatement stmt, Object value) {
        bind(stmt, (Schedule) value);
      }

      // Binds the entity's fields in column order.
      protected void bind(SupportSQLiteStatement stmt, Schedule value) {
        // Index 1 feeds the nullif in the VALUES list, so 0 becomes NULL in _id and any other
        // value is kept as it is.
        stmt.bindLong(1, value.getSequenceNo());
        // Android's bindString rejects null, so each nullable text value takes the bindNull
        // branch. Indexes 2 to 5 send getTitle, getSlug, getDescription and getCategory into
        // channel_id, name, description and img_url.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getSlug() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSlug());
        }
        // description may be NULL in the table; a null getter result is stored as SQL NULL rather
        // than as an empty string.
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        // getCategory feeds the img_url column, not the category column; category is filled from
        // getDepth at index 8.
        if (value.getCategory() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategory());
        }
        // Indexes 6 to 14 are primitive ints written with no null handling. getVersion, getRank,
        // getDepth, getOffset, getEpisodes, getWeight, getMaxRetries, getLevel and getSize go into
        // language, client_flags, category, subscribed, creator, plays_count, subscribers_count,
        // comments_count and status.
        stmt.bindLong(6, value.getVersion());
        stmt.bindLong(7, value.getRank());
        stmt.bindLong(8, value.getDepth());
        stmt.bindLong(9, value.getOffset());
        stmt.bindLong(10, value.getEpisodes());
        stmt.bindLong(11, value.getWeight());
        stmt.bindLong(12, value.getMaxRetries());
        stmt.bindLong(13, value.getLevel());
        stmt.bindLong(14, value.getSize());
        // config takes the text from getScheduleJson unchanged; nothing here parses or checks it.
        if (value.getScheduleJson() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getScheduleJson());
        }
        // tags takes the string from getFlags. getLiveByKeyName later searches this column with
        // NOT LIKE.
        if (value.getFlags() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFlags());
        }
        // JsonUtils turns the items JSONArray into text before binding, and a null result becomes
        // SQL NULL. The LIKE patterns in getPage and getLiveFiltered search this text for category
        // ids, so they rely on the exact text this call produces.
        final String _tmp = JsonUtils.toJsonString(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp);
        }
        // time_created takes the long from getCreatedAt, and deleteById compares it with its
        // cutoff. Indexes 19 and 20 put getLastIndex into purchased and getPageIndex into price.
        stmt.bindLong(18, value.getCreatedAt());
        stmt.bindLong(19, value.getLastIndex());
        stmt.bindLong(20, value.getPageIndex());
        // currency takes getImageUrl as text, and the cursor mappings read it back into
        // setImageUrl.
        if (value.getImageUrl() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getImageUrl());
        }
        // weight and new_release_weight are bound as doubles from getRatio and getScore. The
        // readers that sort with ORDER BY weight DESC sort on the first of these values.
        stmt.bindDouble(22, value.getRatio());
        stmt.bindDouble(23, value.getScore());
        // recommended_channels takes getRawData as plain text.
        if (value.getRawData() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getRawData());
        }
        // The last three columns, premium, original and is_removed_from_history, take getEnabled,
        // getPriority and getFlags2. Several readers filter on premium and original by equality.
        stmt.bindLong(25, value.getEnabled());
        stmt.bindLong(26, value.getPriority());
        stmt.bindLong(27, value.getFlags2());
      }
    };
    // IGNORE adapter with the same columns and bindings as the REPLACE one. A row that clashes
    // with a unique or primary key is skipped without an exception, and the existing row is left
    // untouched.
    this.__insertionAdapterOfSchedule_1 = new EntityInsertionAdapter(__db) {
      @Override
      protected String createQuery() {
        // This column list is repeated in the REPLACE and UPDATE statements. A column added or
        // moved here must be changed in all three statements and in every cursor mapping, or
        // values will land in the wrong columns.
        return "INSERT OR IGNORE INTO `channel` (`_id`,`channel_id`,`name`,`description`,`img_url`,`language`,`client_flags`,`category`,`subscribed`,`creator`,`plays_count`,`subscribers_count`,`comments_count`,`status`,`config`,`tags`,`category_ids`,`time_created`,`purchased`,`price`,`currency`,`weight`,`new_release_weight`,`recommended_channels`,`premium`,`original`,`is_removed_from_history`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Casts the adapter's untyped entity to Schedule; any other type throws before binding
      // starts.
      @Override
      protected void bind(SupportSQLiteStatement stmt, Object value) {
        bind(stmt, (Schedule) value);
      }

      // Binds the same 27 values in the same order as the REPLACE adapter, so either insert policy
      // stores an identical row.
      protected void bind(SupportSQLiteStatement stmt, Schedule value) {
        // A sequence number of 0 still becomes NULL in _id, so a new entity can take a key SQLite
        // picks. A nonzero key that already exists makes the whole insert be ignored.
        stmt.bindLong(1, value.getSequenceNo());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getSlug() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSlug());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategory());
        }
        stmt.bindLong(6, value.getVersion());
        stmt.bindLong(7, value.getRank());
        stmt.bindLong(8, value.getDepth());
        stmt.bindLong(9, value.getOffset());
        stmt.bindLong(10, value.getEpisodes());
        stmt.bindLong(11, value.getWeight());
        stmt.bindLong(12, value.getMaxRetries());
        stmt.bindLong(13, value.getLevel());
        stmt.bindLong(14, value.getSize());
        if (value.getScheduleJson() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getScheduleJson());
        }
        if (value.getFlags() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFlags());
        }
        // category_ids is produced the same way as in the other two adapters. If the text form
        // differed between adapters, the LIKE searches would match rows written by one path and
        // not by another.
        final String _tmp = JsonUtils.toJsonString(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp);
        }
        stmt.bindLong(18, value.getCreatedAt());
        stmt.bindLong(19, value.getLastIndex());
        stmt.bindLong(20, value.getPageIndex());
        if (value.getImageUrl() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getImageUrl());
        }
        stmt.bindDouble(22, value.getRatio());
        stmt.bindDouble(23, value.getScore());
        if (value.getRawData() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getRawData());
        }
        // premium, original and is_removed_from_history fill placeholders 25 to 27, which closes
        // the VALUES list.
        stmt.bindLong(25, value.getEnabled());
        stmt.bindLong(26, value.getPriority());
        stmt.bindLong(27, value.getFlags2());
      }
    };
    // Update adapter with ABORT on conflict. A constraint violation aborts the statement and
    // throws, so update never reaches setTransactionSuccessful and its transaction rolls back.
    this.__updateAdapterOfSchedule = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      protected String createQuery() {
        // 28 placeholders: 27 for the SET list in column order, plus the _id in the WHERE clause
        // as the 28th.
        return "UPDATE OR ABORT `channel` SET `_id` = ?,`channel_id` = ?,`name` = ?,`description` = ?,`img_url` = ?,`language` = ?,`client_flags` = ?,`category` = ?,`subscribed` = ?,`creator` = ?,`plays_count` = ?,`subscribers_count` = ?,`comments_count` = ?,`status` = ?,`config` = ?,`tags` = ?,`category_ids` = ?,`time_created` = ?,`purchased` = ?,`price` = ?,`currency` = ?,`weight` = ?,`new_release_weight` = ?,`recommended_channels` = ?,`premium` = ?,`original` = ?,`is_removed_from_history` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Object value) {
        // Casts the untyped entity to Schedule before binding.
        bind(stmt, (Schedule) value);
      }

      protected void bind(SupportSQLiteStatement stmt, Schedule value) {
        // Here _id is bound directly, with no nullif. A Schedule whose sequence number is 0 only
        // affects a row whose _id is 0.
        stmt.bindLong(1, value.getSequenceNo());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getSlug() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSlug());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategory());
        }
        stmt.bindLong(6, value.getVersion());
        stmt.bindLong(7, value.getRank());
        stmt.bindLong(8, value.getDepth());
        stmt.bindLong(9, value.getOffset());
        stmt.bindLong(10, value.getEpisodes());
        stmt.bindLong(11, value.getWeight());
        stmt.bindLong(12, value.getMaxRetries());
        stmt.bindLong(13, value.getLevel());
        stmt.bindLong(14, value.getSize());
        // config and tags use the same getters as in the insert adapters, so an update writes the
        // same texts an insert would.
        if (value.getScheduleJson() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getScheduleJson());
        }
        if (value.getFlags() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getFlags());
        }
        // category_ids is rebuilt from the entity's current items, so an update replaces the whole
        // stored id list rather than merging it.
        final String _tmp = JsonUtils.toJsonString(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp);
        }
        stmt.bindLong(18, value.getCreatedAt());
        stmt.bindLong(19, value.getLastIndex());
        stmt.bindLong(20, value.getPageIndex());
        if (value.getImageUrl() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getImageUrl());
        }
        stmt.bindDouble(22, value.getRatio());
        stmt.bindDouble(23, value.getScore());
        if (value.getRawData() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getRawData());
        }
        stmt.bindLong(25, value.getEnabled());
        stmt.bindLong(26, value.getPriority());
        stmt.bindLong(27, value.getFlags2());
        // The WHERE placeholder repeats the sequence number, so the row is found by its own _id
        // and _id is rewritten to the same value. For example, sequence 42 updates the row with
        // _id 42, and nothing changes if no such row exists.
        stmt.bindLong(28, value.getSequenceNo());
      }
    };
    this.__preparedStmtOfUpdateCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE channel SET subscribed=?, subscribers_count=subscribers_count + ? WHERE channel_id=?";
        return _query;
      }
    };
    // Changes only subscribed for one channel_id; subscribers_count keeps its value.
    this.__preparedStmtOfUpdateField = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE channel SET subscribed=? WHERE channel_id=?";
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
    // Eight placeholders: seven SET values, then channel_id. When no row has that channel_id,
    // nothing changes and no row is created.
    this.__preparedStmtOfUpdateDetails = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE channel SET name=?, description=?, img_url=?, language=?, category=?, config=?, status=? WHERE channel_id=?";
        return _query;
      }
    };
    // Uses a strict less-than, so a row whose time_created equals the bound value is kept.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM channel WHERE time_created < ?";
        return _query;
      }
    };
    // Rows whose purchased value is 0, any other value or NULL stay in place.
    this.__preparedStmtOfDeleteAll_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM channel where purchased = 1";
        return _query;
      }
    };
    // comments_count changes by the bound delta, so a negative value lowers it. A NULL count stays
    // NULL, because NULL plus a number is NULL in SQL.
    this.__preparedStmtOfUpdateIntField = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE channel SET comments_count = comments_count + ? WHERE channel_id=?";
        return _query;
      }
    };
    // Flags the row instead of deleting it. None of the readers in this class filter on
    // is_removed_from_history, so a flagged row still appears in their results.
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE channel SET is_removed_from_history = 1 WHERE channel_id = ? ";
        return _query;
      }
    };
  }

  /**
   * Reports no Room type converters. category_ids is converted through JsonUtils directly in the
   * bind and read code instead.
   */
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Adds commentCount to comments_count for the channel whose channel_id is channelId, inside its
   * own transaction. For example, ("c9", 3) turns 10 into 13 and ("c9", -1) turns 10 into 9.
   */
  @Override
  public void updateIntField(String channelId, int commentCount) {
    // Room's guard, which throws if this blocking call is made while a suspending transaction is
    // open on the database.
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled UPDATE. The outer finally hands it back whether the update
    // succeeds or throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIntField.acquire();
    int _argIndex = 1;
    // Index 1 is the delta added in SQL and index 2 is the channel_id to match, which is the
    // reverse of the parameter order.
    _stmt.bindLong(_argIndex, commentCount);
    _argIndex = 2;
    // A null channelId binds NULL. Because channel_id = NULL is never true in SQL, the update
    // touches no row.
    if (channelId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, channelId);
    }
    try {
      // Only a normal return reaches setTransactionSuccessful. If executeUpdateDelete throws, the
      // inner finally ends the transaction without that mark and the change is rolled back.
      __db.beginTransaction();
      try {
        // The count of changed rows is not used, so matching zero rows is not treated as an error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returns the statement to the SharedSQLiteStatement so the next caller reuses it instead of
      // compiling a new one.
      __preparedStmtOfUpdateIntField.release(_stmt);
    }
  }

  /**
   * Sets subscribed to field on the row whose channel_id equals the String argument; the int is
   * the new value. For example, ("c9", 1) marks channel c9 with subscribed = 1.
   */
  @Override
  public void updateCountField(String timestamp, int field) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateField.acquire();
    int _argIndex = 1;
    // Placeholder 1 is the new subscribed value and placeholder 2 the channel_id, following the
    // SQL order rather than the parameter order.
    _stmt.bindLong(_argIndex, field);
    _argIndex = 2;
    // A null key binds NULL and matches no row.
    if (timestamp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, timestamp);
    }
    try {
      __db.beginTransaction();
      try {
        // Runs under its own transaction, so a throw here skips setTransactionSuccessful and
        // nothing is committed.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The statement is returned even after a failed update.
      __preparedStmtOfUpdateField.release(_stmt);
    }
  }

  /**
   * Runs TrackDao2's upsert inside a transaction on __db. Writes it makes through __db join this
   * transaction, so they are committed together or rolled back together if it throws.
   */
  @Override
  public void upsert(Schedule track) {
    __db.beginTransaction();
    try {
      // The superclass decides how the upsert is carried out; this override only adds the
      // transaction boundary around it.
      super.upsert(track);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran, so an exception from
      // super.upsert rolls back everything it wrote through __db.
      __db.endTransaction();
    }
  }

  /**
   * Deletes every channel row created before timestamp. For example, timestamp 1000 removes rows
   * whose time_created is 999 or less and keeps a row at exactly 1000.
   */
  @Override
  public void deleteById(long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The cutoff is bound as a long, the same type the adapters use when they write time_created.
    _stmt.bindLong(_argIndex, timestamp);
    try {
      __db.beginTransaction();
      try {
        // Rows removed here trigger the invalidation tracker, so every LiveData query on the
        // channel table reruns and drops them.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Runs the delete filtered on purchased = 1, so only purchased rows are removed and the rest of
   * the table stays.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll_1.acquire();
    try {
      __db.beginTransaction();
      try {
        // A single statement inside a transaction; if it fails, no row is removed.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll_1.release(_stmt);
    }
  }

  /**
   * Writes each Schedule with the REPLACE adapter inside one transaction, so the whole list is
   * stored or none of it is.
   */
  @Override
  public void updateAll(List list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter loops over the raw list and casts each element in bind. A null list or a
      // non-Schedule element throws, and the rollback undoes any rows already written in this
      // call.
      __insertionAdapterOfSchedule.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts one Schedule with IGNORE and returns the rowid from insertAndReturnId. When SQLite
   * ignores the row because its key already exists, nothing is inserted and the result is -1.
   */
  @Override
  public long insert(Schedule all) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The value is returned from inside the try block, but the finally block still runs
      // endTransaction first, so the caller receives it only after the commit.
      long _result = __insertionAdapterOfSchedule_1.insertAndReturnId(all);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts each Schedule with IGNORE in one transaction. Elements whose key already exists are
   * skipped one at a time, and the others are still inserted.
   */
  @Override
  public void insertAll(List all) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Any throw other than an ignored conflict, such as a failed cast, rolls back the entire
      // batch.
      __insertionAdapterOfSchedule_1.insert(all);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Marks the channel whose channel_id equals the argument with is_removed_from_history = 1; the
   * row stays in the table.
   */
  @Override
  public void deleteByKey(String timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
    int _argIndex = 1;
    // A null argument binds NULL and therefore matches no row.
    if (timestamp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, timestamp);
    }
    try {
      __db.beginTransaction();
      try {
        // The flag change still counts as a write to channel, so LiveData readers rerun and see
        // the new value.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByKey.release(_stmt);
    }
  }

  /**
   * Rewrites the stored row whose _id equals the Schedule's sequence number, in its own
   * transaction. If no such row exists, nothing is written and no error is raised.
   */
  @Override
  public void update(Schedule type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds and runs the UPDATE once; its affected-row count is discarded here.
      __updateAdapterOfSchedule.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates name, description, img_url, language, category, config and status of an existing
   * channel found by channelId. No row is inserted when that channel is missing.
   */
  @Override
  public void insertDetails(String channelId, String name, String description, String imgUrl, String language,
      String category, String config, Integer status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDetails.acquire();
    // Placeholders 1 to 7 follow the SET order. A null argument writes NULL into its column rather
    // than leaving the old value in place.
    if (name == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, name);
    }
    if (description == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, description);
    }
    if (imgUrl == null) {
      _stmt.bindNull(3);
    } else {
      _stmt.bindString(3, imgUrl);
    }
    if (language == null) {
      _stmt.bindNull(4);
    } else {
      _stmt.bindString(4, language);
    }
    if (category == null) {
      _stmt.bindNull(5);
    } else {
      _stmt.bindString(5, category);
    }
    if (config == null) {
      _stmt.bindNull(6);
    } else {
      _stmt.bindString(6, config);
    }
    // status is a boxed Integer so callers can write NULL; otherwise its int value is bound as a
    // long.
    if (status == null) {
      _stmt.bindNull(7);
    } else {
      _stmt.bindLong(7, status.intValue());
    }
    // channelId is the first parameter but fills the last placeholder, the one in the WHERE
    // clause.
    if (channelId == null) {
      _stmt.bindNull(8);
    } else {
      _stmt.bindString(8, channelId);
    }
    try {
      __db.beginTransaction();
      try {
        // Runs as one statement in its own transaction, so all seven columns change together or
        // not at all.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The statement is released even if the update throws.
      __preparedStmtOfUpdateDetails.release(_stmt);
    }
  }

  /**
   * Live list of channels whose category_ids text contains the id passed as limit, with premium
   * equal to key and language equal to sort, ordered by weight descending.
   */
  @Override
  public LiveData getPage(int limit, int key, int sort) {
    // Matches the category id at any position of the list stored in category_ids.
    final String _sql = "SELECT * FROM channel WHERE ( category_ids LIKE '%[' || ? || ']%'OR category_ids LIKE '%[' || ? || ',%'OR category_ids LIKE '%,' || ? || ']%' OR category_ids LIKE '%,' || ? || ',%' ) AND premium = ? AND language = ? ORDER BY weight DESC";
    // Takes a pooled query object sized for six arguments. It stays bound for the life of the
    // LiveData and is released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    // The same value fills all four LIKE placeholders. For example, 17 gives the patterns %[17]%,
    // %[17,%, %,17]% and %,17,%, which match [17], [17,4], [4,17] and [4,17,9] but not [117] or
    // [170]. Text with spaces after the commas, such as [4, 17], matches none of them.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    // Placeholders 5 and 6 are premium and language. For example, (17, 1, 2) returns rows with
    // premium 1 and language 2 that list category 17.
    _statement.bindLong(_argIndex, key);
    _argIndex = 6;
    _statement.bindLong(_argIndex, sort);
    // The LiveData reruns call() on Room's query executor when the channel table is written while
    // an observer is active, or the next time one becomes active. The false argument means the
    // query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<Schedule>>() {
      @Override
      public List<Schedule> call() {
        // Each run reuses the statement bound above. The cursor is closed in the finally block
        // whether or not the mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name once per run, and getColumnIndexOrThrow throws if
          // a column is missing. Columns map to setters as follows: _id SequenceNo, channel_id
          // Title, name Name, description Description, img_url Category, language Version,
          // client_flags Rank, category Depth, subscribed Offset, creator Episodes, plays_count
          // Weight, subscribers_count MaxRetries, comments_count Level, status Size, config
          // ScheduleJson, tags TimeZoneId, category_ids Items, time_created CreatedAt, purchased
          // LastIndex, price PageIndex, currency ImageUrl, weight Ratio, new_release_weight Score,
          // recommended_channels RawData, premium Enabled, original Priority,
          // is_removed_from_history Flags.
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          // The index variable names do not follow their columns: _cursorIndexOfImageUrl holds
          // img_url and _cursorIndexOfCategory holds currency. When editing, go by the string
          // literal.
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          // The list is sized from getCount. No matching rows gives an empty list, never null.
          final List<Schedule> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Schedule _item_1;
            final int _tmpsequenceNo;
            // Integer and real columns are read without an isNull test; only the text columns get
            // a null branch.
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              // channel_id is read as text into _tmptitle and ends up in setTitle.
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            // img_url goes into _tmpcategory and then setCategory, which is the reverse of the
            // bind side writing getCategory into img_url.
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            // language is read as an int into setVersion, and client_flags on the next line into
            // setRank.
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            // subscribed is read into setOffset; updateCountField and getSubscriptions use this
            // column.
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              // config comes back as raw text for setScheduleJson and is not parsed here.
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              // The tags text goes to setTimeZoneId.
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            // JsonUtils rebuilds the JSONArray from the category_ids text; a NULL column passes
            // null to it.
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            // time_created is the only column read as a long, which keeps timestamps beyond the
            // int range intact.
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            // currency is read as text into setImageUrl.
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            // weight and new_release_weight are read as doubles, matching bindDouble on the write
            // side.
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            // premium, original and is_removed_from_history come back as ints for setEnabled,
            // setPriority and setFlags.
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            // A fresh Schedule is created for each row and filled through its setters only after
            // every column has been read.
            _item_1 = new Schedule();
            _item_1.setSequenceNo(_tmpsequenceNo);
            _item_1.setTitle(_tmptitle);
            _item_1.setName(_tmpslug);
            _item_1.setDescription(_tmpdescription);
            _item_1.setCategory(_tmpcategory);
            _item_1.setVersion(_tmpversion);
            _item_1.setRank(_tmprank);
            _item_1.setDepth(_tmpdepth);
            _item_1.setOffset(_tmpoffset);
            _item_1.setEpisodes(_tmpepisodes);
            _item_1.setWeight(_tmpweight);
            _item_1.setMaxRetries(_tmpmaxRetries);
            _item_1.setLevel(_tmplevel);
            _item_1.setSize(_tmpsize);
            _item_1.setScheduleJson(_tmpscheduleJson);
            _item_1.setTimeZoneId(_tmptimeZoneId);
            _item_1.setItems(_tmpItems);
            _item_1.setCreatedAt(_tmpcreatedAt);
            _item_1.setLastIndex(_tmplastIndex);
            _item_1.setPageIndex(_tmppageIndex);
            _item_1.setImageUrl(_tmpimageUrl);
            _item_1.setRatio(_tmpratio);
            _item_1.setScore(_tmpscore);
            _item_1.setRawData(_tmprawData);
            _item_1.setEnabled(_tmpenabled);
            _item_1.setPriority(_tmppriority);
            _item_1.setFlags(_tmpflags2);
            // Rows are added in cursor order, which is weight descending because of the ORDER BY.
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query when the garbage collector reclaims the Callable. Releasing it
      // at the end of call() would hand it back to the pool while later reruns still use it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Live single channel for channel_id key, joined to its category so the category name comes with
   * it; the value is null when nothing matches.
   */
  @Override
  public LiveData getByName(String key) {
    // This is an inner join, so a channel whose category value has no matching category_id yields
    // no row, and the LiveData emits null even though the channel exists. Selecting channel.* plus
    // one named column keeps the cursor to the channel columns and category_name.
    final String _sql = "SELECT channel.*, category_name FROM channel JOIN category ON channel.category = category.category_id where channel_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, matches nothing, and produces a null result.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // Watches both joined tables, so renaming a category also reruns the query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel",
        "category"}, false, new Callable<ChannelEntry>() {
      @Override
      public ChannelEntry call() {
        // Same bound statement on every rerun; the cursor is closed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Same column-to-setter mapping as in getPage.
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          // category_name is the only column taken from the category table.
          final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
          final ChannelEntry _result;
          // Only the first row is read; any further rows with the same channel_id are ignored.
          if (_cursor.moveToFirst()) {
            final Schedule _item_1;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            _item_1 = new Schedule();
            _item_1.setSequenceNo(_tmpsequenceNo);
            _item_1.setTitle(_tmptitle);
            _item_1.setName(_tmpslug);
            _item_1.setDescription(_tmpdescription);
            _item_1.setCategory(_tmpcategory);
            _item_1.setVersion(_tmpversion);
            _item_1.setRank(_tmprank);
            _item_1.setDepth(_tmpdepth);
            _item_1.setOffset(_tmpoffset);
            _item_1.setEpisodes(_tmpepisodes);
            _item_1.setWeight(_tmpweight);
            _item_1.setMaxRetries(_tmpmaxRetries);
            _item_1.setLevel(_tmplevel);
            _item_1.setSize(_tmpsize);
            _item_1.setScheduleJson(_tmpscheduleJson);
            _item_1.setTimeZoneId(_tmptimeZoneId);
            _item_1.setItems(_tmpItems);
            _item_1.setCreatedAt(_tmpcreatedAt);
            _item_1.setLastIndex(_tmplastIndex);
            _item_1.setPageIndex(_tmppageIndex);
            _item_1.setImageUrl(_tmpimageUrl);
            _item_1.setRatio(_tmpratio);
            _item_1.setScore(_tmpscore);
            _item_1.setRawData(_tmprawData);
            _item_1.setEnabled(_tmpenabled);
            _item_1.setPriority(_tmppriority);
            _item_1.setFlags(_tmpflags2);
            // ChannelEntry receives the category name through setId and the Schedule through
            // setChannel.
            _result = new ChannelEntry();
            final String _tmpCategoryName;
            if (_cursor.isNull(_cursorIndexOfName_1)) {
              _tmpCategoryName = null;
            } else {
              _tmpCategoryName = _cursor.getString(_cursorIndexOfName_1);
            }
            _result.setId(_tmpCategoryName);
            _result.setChannel(_item_1);
          } else {
            // With no row, the LiveData value is null rather than an empty ChannelEntry.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Gives the single-argument query back to the pool only when the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Live list of channels whose status equals flags, each joined to its category and wrapped in a
   * ChannelEntry.
   */
  @Override
  public LiveData getLiveByFlags(int flags) {
    // flags is compared with status by equality, not used as a bit mask. For example, flags 2
    // returns every row with status 2 whose category row exists. There is no ORDER BY, so row
    // order is left to SQLite.
    final String _sql = "SELECT channel.*, category_name FROM channel JOIN category ON channel.category = category.category_id WHERE status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, flags);
    // Watches channel and category; a write to either table reruns the query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel",
        "category"}, false, new Callable<List<ChannelEntry>>() {
      @Override
      public List<ChannelEntry> call() {
        // Each invalidation reruns the same bound query and builds a new list.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The mapping matches getPage, plus category_name at the end.
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
          // One ChannelEntry per joined row; an empty result gives an empty list.
          final List<ChannelEntry> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChannelEntry _item_1;
            final Schedule _tmpchannel;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            // The channel columns go into _tmpchannel first, and the Schedule is then wrapped in a
            // ChannelEntry.
            _tmpchannel = new Schedule();
            _tmpchannel.setSequenceNo(_tmpsequenceNo);
            _tmpchannel.setTitle(_tmptitle);
            _tmpchannel.setName(_tmpslug);
            _tmpchannel.setDescription(_tmpdescription);
            _tmpchannel.setCategory(_tmpcategory);
            _tmpchannel.setVersion(_tmpversion);
            _tmpchannel.setRank(_tmprank);
            _tmpchannel.setDepth(_tmpdepth);
            _tmpchannel.setOffset(_tmpoffset);
            _tmpchannel.setEpisodes(_tmpepisodes);
            _tmpchannel.setWeight(_tmpweight);
            _tmpchannel.setMaxRetries(_tmpmaxRetries);
            _tmpchannel.setLevel(_tmplevel);
            _tmpchannel.setSize(_tmpsize);
            _tmpchannel.setScheduleJson(_tmpscheduleJson);
            _tmpchannel.setTimeZoneId(_tmptimeZoneId);
            _tmpchannel.setItems(_tmpItems);
            _tmpchannel.setCreatedAt(_tmpcreatedAt);
            _tmpchannel.setLastIndex(_tmplastIndex);
            _tmpchannel.setPageIndex(_tmppageIndex);
            _tmpchannel.setImageUrl(_tmpimageUrl);
            _tmpchannel.setRatio(_tmpratio);
            _tmpchannel.setScore(_tmpscore);
            _tmpchannel.setRawData(_tmprawData);
            _tmpchannel.setEnabled(_tmpenabled);
            _tmpchannel.setPriority(_tmppriority);
            _tmpchannel.setFlags(_tmpflags2);
            _item_1 = new ChannelEntry();
            final String _tmpCategoryName;
            if (_cursor.isNull(_cursorIndexOfName_1)) {
              _tmpCategoryName = null;
            } else {
              _tmpCategoryName = _cursor.getString(_cursorIndexOfName_1);
            }
            // As in getByName, category_name goes into setId.
            _item_1.setId(_tmpCategoryName);
            _item_1.setChannel(_tmpchannel);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query once the garbage collector reclaims the Callable.
        _statement.release();
      }
    });
  }

  /**
   * Live list of channels whose channel_id is in channelIds, ordered by weight descending. The SQL
   * is built on each call because the number of placeholders follows the list size.
   */
  @Override
  public LiveData getByIds(List channelIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM channel WHERE channel.channel_id IN (");
    // A null list still gets one placeholder so the SQL stays valid. It is bound to NULL below,
    // and IN (NULL) matches no row.
    final int _inputSize = channelIds == null ? 1 : channelIds.size();
    // Appends one ? per id, separated by commas: three ids give IN (?,?,?), and an empty list
    // gives IN (), which SQLite accepts and which matches nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY channel.weight DESC");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the placeholder count; the 0 is the number of fixed arguments, of
    // which there are none here.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (channelIds == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The raw List is cast to List<String> and the ids are bound in list order starting at index
      // 1. A null element binds NULL and matches no row. Because binding happens now, later
      // changes to the caller's list do not affect this LiveData.
      for (String _item : (List<String>) channelIds) {
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    // Watches channel only; the list is rebuilt after each write to it.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<Schedule>>() {
      @Override
      public List<Schedule> call() {
        // Reuses the bound IN query on each rerun.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Same column mapping as getPage.
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          // Duplicate ids in the input still return each matching row once, because IN only tests
          // membership.
          final List<Schedule> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Schedule _item_1;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            _item_1 = new Schedule();
            _item_1.setSequenceNo(_tmpsequenceNo);
            _item_1.setTitle(_tmptitle);
            _item_1.setName(_tmpslug);
            _item_1.setDescription(_tmpdescription);
            _item_1.setCategory(_tmpcategory);
            _item_1.setVersion(_tmpversion);
            _item_1.setRank(_tmprank);
            _item_1.setDepth(_tmpdepth);
            _item_1.setOffset(_tmpoffset);
            _item_1.setEpisodes(_tmpepisodes);
            _item_1.setWeight(_tmpweight);
            _item_1.setMaxRetries(_tmpmaxRetries);
            _item_1.setLevel(_tmplevel);
            _item_1.setSize(_tmpsize);
            _item_1.setScheduleJson(_tmpscheduleJson);
            _item_1.setTimeZoneId(_tmptimeZoneId);
            _item_1.setItems(_tmpItems);
            _item_1.setCreatedAt(_tmpcreatedAt);
            _item_1.setLastIndex(_tmplastIndex);
            _item_1.setPageIndex(_tmppageIndex);
            _item_1.setImageUrl(_tmpimageUrl);
            _item_1.setRatio(_tmpratio);
            _item_1.setScore(_tmpscore);
            _item_1.setRawData(_tmprawData);
            _item_1.setEnabled(_tmpenabled);
            _item_1.setPriority(_tmppriority);
            _item_1.setFlags(_tmpflags2);
            // Order follows weight descending, not the order of channelIds.
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Reads one channel by channel_id synchronously on the calling thread and returns null when none
   * exists. Unlike the other readers, it returns a plain Schedule rather than LiveData.
   */
  @Override
  public Schedule getByKey(String key) {
    final String _sql = "SELECT * FROM channel where channel_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // The suspending-transaction guard runs after binding and before the query.
    __db.assertNotSuspendingTransaction();
    // Runs the query immediately; the cursor and the pooled query are both released in the finally
    // block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same column mapping as the live readers.
      final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
      final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
      final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
      final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
      final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
      final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
      final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
      final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
      final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
      final Schedule _result;
      // Only the first row is mapped; with no row the result is null.
      if (_cursor.moveToFirst()) {
        final int _tmpsequenceNo;
        _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
        final String _tmptitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmptitle = null;
        } else {
          _tmptitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpslug;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpslug = null;
        } else {
          _tmpslug = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpdescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpdescription = null;
        } else {
          _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpcategory;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmpcategory = null;
        } else {
          _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
        }
        final int _tmpversion;
        _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
        final int _tmprank;
        _tmprank = _cursor.getInt(_cursorIndexOfRank);
        final int _tmpdepth;
        _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
        final int _tmpoffset;
        _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
        final int _tmpepisodes;
        _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
        final int _tmpweight;
        _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
        final int _tmpmaxRetries;
        _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
        final int _tmplevel;
        _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
        final int _tmpsize;
        _tmpsize = _cursor.getInt(_cursorIndexOfSize);
        final String _tmpscheduleJson;
        if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
          _tmpscheduleJson = null;
        } else {
          _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
        }
        final String _tmptimeZoneId;
        if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
          _tmptimeZoneId = null;
        } else {
          _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
        }
        final String _tmpitems;
        if (_cursor.isNull(_cursorIndexOfItems)) {
          _tmpitems = null;
        } else {
          _tmpitems = _cursor.getString(_cursorIndexOfItems);
        }
        final JSONArray _tmpItems;
        _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
        final long _tmpcreatedAt;
        _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final int _tmplastIndex;
        _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
        final int _tmppageIndex;
        _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
        final String _tmpimageUrl;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpimageUrl = null;
        } else {
          _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
        }
        final double _tmpratio;
        _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
        final double _tmpscore;
        _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
        final String _tmprawData;
        if (_cursor.isNull(_cursorIndexOfRawData)) {
          _tmprawData = null;
        } else {
          _tmprawData = _cursor.getString(_cursorIndexOfRawData);
        }
        final int _tmpenabled;
        _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
        final int _tmppriority;
        _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
        final int _tmpflags2;
        _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
        // The Schedule is created only when a row exists.
        _result = new Schedule();
        _result.setSequenceNo(_tmpsequenceNo);
        _result.setTitle(_tmptitle);
        _result.setName(_tmpslug);
        _result.setDescription(_tmpdescription);
        _result.setCategory(_tmpcategory);
        _result.setVersion(_tmpversion);
        _result.setRank(_tmprank);
        _result.setDepth(_tmpdepth);
        _result.setOffset(_tmpoffset);
        _result.setEpisodes(_tmpepisodes);
        _result.setWeight(_tmpweight);
        _result.setMaxRetries(_tmpmaxRetries);
        _result.setLevel(_tmplevel);
        _result.setSize(_tmpsize);
        _result.setScheduleJson(_tmpscheduleJson);
        _result.setTimeZoneId(_tmptimeZoneId);
        _result.setItems(_tmpItems);
        _result.setCreatedAt(_tmpcreatedAt);
        _result.setLastIndex(_tmplastIndex);
        _result.setPageIndex(_tmppageIndex);
        _result.setImageUrl(_tmpimageUrl);
        _result.setRatio(_tmpratio);
        _result.setScore(_tmpscore);
        _result.setRawData(_tmprawData);
        _result.setEnabled(_tmpenabled);
        _result.setPriority(_tmppriority);
        _result.setFlags(_tmpflags2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool.
      _cursor.close();
      // The query is released here rather than in a finalize method, because it runs exactly once.
      _statement.release();
    }
  }

  /**
   * Live single channel by channel_id with its creator's user columns attached, wrapped in a
   * ScheduleSummary; the value is null when the channel does not exist.
   */
  @Override
  public LiveData getLiveByKey(String key) {
    // LEFT OUTER JOIN keeps the channel even when creator has no user row; the four user columns
    // are then NULL.
    final String _sql = "SELECT channel.*, user_id, first_name, last_name, picture FROM channel LEFT OUTER JOIN user ON creator = user.user_id WHERE channel_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // Watches channel and user, so an edit to the creator's user row also reruns the query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel",
        "user"}, false, new Callable<ScheduleSummary>() {
      @Override
      public ScheduleSummary call() {
        // Same bound statement each run; the cursor is closed in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          // user_id, first_name, last_name and picture come from the joined user table.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
          final ScheduleSummary _result;
          // Only the first row is mapped; with no channel the result is null.
          if (_cursor.moveToFirst()) {
            // The channel part uses the same mapping as getPage.
            final Schedule _embedded;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            _embedded = new Schedule();
            _embedded.setSequenceNo(_tmpsequenceNo);
            _embedded.setTitle(_tmptitle);
            _embedded.setName(_tmpslug);
            _embedded.setDescription(_tmpdescription);
            _embedded.setCategory(_tmpcategory);
            _embedded.setVersion(_tmpversion);
            _embedded.setRank(_tmprank);
            _embedded.setDepth(_tmpdepth);
            _embedded.setOffset(_tmpoffset);
            _embedded.setEpisodes(_tmpepisodes);
            _embedded.setWeight(_tmpweight);
            _embedded.setMaxRetries(_tmpmaxRetries);
            _embedded.setLevel(_tmplevel);
            _embedded.setSize(_tmpsize);
            _embedded.setScheduleJson(_tmpscheduleJson);
            _embedded.setTimeZoneId(_tmptimeZoneId);
            _embedded.setItems(_tmpItems);
            _embedded.setCreatedAt(_tmpcreatedAt);
            _embedded.setLastIndex(_tmplastIndex);
            _embedded.setPageIndex(_tmppageIndex);
            _embedded.setImageUrl(_tmpimageUrl);
            _embedded.setRatio(_tmpratio);
            _embedded.setScore(_tmpscore);
            _embedded.setRawData(_tmprawData);
            _embedded.setEnabled(_tmpenabled);
            _embedded.setPriority(_tmppriority);
            _embedded.setFlags(_tmpflags2);
            // The summary is filled through its public fields rather than setters.
            _result = new ScheduleSummary();
            // sequence comes from user_id, title from first_name, subtitle from last_name and
            // category from picture. user_id is read with getInt and no isNull branch, unlike the
            // three text columns after it.
            _result.sequence = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _result.title = null;
            } else {
              _result.title = _cursor.getString(_cursorIndexOfFirstName);
            }
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _result.subtitle = null;
            } else {
              _result.subtitle = _cursor.getString(_cursorIndexOfLastName);
            }
            if (_cursor.isNull(_cursorIndexOfPicture)) {
              _result.category = null;
            } else {
              _result.category = _cursor.getString(_cursorIndexOfPicture);
            }
            // The mapped channel is attached last, as schedule.
            _result.schedule = _embedded;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released when the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Same IN-list query as getByIds, but each Schedule is wrapped in a Selection.
   */
  @Override
  public LiveData getLiveByIds(List channelIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM channel WHERE channel.channel_id IN (");
    // As in getByIds, a null list produces one NULL placeholder and an empty result.
    final int _inputSize = channelIds == null ? 1 : channelIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY channel.weight DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (channelIds == null) {
      _statement.bindNull(_argIndex);
    } else {
      // Each id is bound in order, and null elements bind NULL.
      for (String _item : (List<String>) channelIds) {
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    // Watches channel only.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<Selection>>() {
      @Override
      public List<Selection> call() {
        // Reruns the same bound IN query after each invalidation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Same column mapping as getPage; there is no category_name here because nothing is
          // joined.
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          // One Selection per row; an empty result gives an empty list.
          final List<Selection> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Selection _item_1;
            final Schedule _tmpitem;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            _tmpitem = new Schedule();
            _tmpitem.setSequenceNo(_tmpsequenceNo);
            _tmpitem.setTitle(_tmptitle);
            _tmpitem.setName(_tmpslug);
            _tmpitem.setDescription(_tmpdescription);
            _tmpitem.setCategory(_tmpcategory);
            _tmpitem.setVersion(_tmpversion);
            _tmpitem.setRank(_tmprank);
            _tmpitem.setDepth(_tmpdepth);
            _tmpitem.setOffset(_tmpoffset);
            _tmpitem.setEpisodes(_tmpepisodes);
            _tmpitem.setWeight(_tmpweight);
            _tmpitem.setMaxRetries(_tmpmaxRetries);
            _tmpitem.setLevel(_tmplevel);
            _tmpitem.setSize(_tmpsize);
            _tmpitem.setScheduleJson(_tmpscheduleJson);
            _tmpitem.setTimeZoneId(_tmptimeZoneId);
            _tmpitem.setItems(_tmpItems);
            _tmpitem.setCreatedAt(_tmpcreatedAt);
            _tmpitem.setLastIndex(_tmplastIndex);
            _tmpitem.setPageIndex(_tmppageIndex);
            _tmpitem.setImageUrl(_tmpimageUrl);
            _tmpitem.setRatio(_tmpratio);
            _tmpitem.setScore(_tmpscore);
            _tmpitem.setRawData(_tmprawData);
            _tmpitem.setEnabled(_tmpenabled);
            _tmpitem.setPriority(_tmppriority);
            _tmpitem.setFlags(_tmpflags2);
            // The Selection carries only the Schedule, and no label is set here.
            _item_1 = new Selection();
            _item_1.setItem(_tmpitem);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query when the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Live list of at most count channels whose status equals status, each wrapped in a Selection
   * labelled with its category name.
   */
  @Override
  public LiveData getRange(int count, int status) {
    // Inner join on category, so channels without a matching category are left out. With no ORDER
    // BY, SQLite decides which rows fall under the LIMIT; a negative count means no limit, and 0
    // returns nothing.
    final String _sql = "SELECT channel.*, category.category_name as category_name FROM channel join category on  channel.category = category.category_id WHERE status = ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Bind order follows the SQL rather than the parameters: status first, count second. For
    // example, (10, 3) returns up to 10 rows with status 3.
    _statement.bindLong(_argIndex, status);
    _argIndex = 2;
    _statement.bindLong(_argIndex, count);
    // Watches both joined tables.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel",
        "category"}, false, new Callable<List<Selection>>() {
      @Override
      public List<Selection> call() {
        // Each run uses the same bound status and limit.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          // category_name is read through its alias from the joined category row.
          final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
          // No matches give an empty list; the list never grows past count rows.
          final List<Selection> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Selection _item_1;
            final Schedule _tmpitem;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            // The Schedule is built before its Selection wrapper.
            _tmpitem = new Schedule();
            _tmpitem.setSequenceNo(_tmpsequenceNo);
            _tmpitem.setTitle(_tmptitle);
            _tmpitem.setName(_tmpslug);
            _tmpitem.setDescription(_tmpdescription);
            _tmpitem.setCategory(_tmpcategory);
            _tmpitem.setVersion(_tmpversion);
            _tmpitem.setRank(_tmprank);
            _tmpitem.setDepth(_tmpdepth);
            _tmpitem.setOffset(_tmpoffset);
            _tmpitem.setEpisodes(_tmpepisodes);
            _tmpitem.setWeight(_tmpweight);
            _tmpitem.setMaxRetries(_tmpmaxRetries);
            _tmpitem.setLevel(_tmplevel);
            _tmpitem.setSize(_tmpsize);
            _tmpitem.setScheduleJson(_tmpscheduleJson);
            _tmpitem.setTimeZoneId(_tmptimeZoneId);
            _tmpitem.setItems(_tmpItems);
            _tmpitem.setCreatedAt(_tmpcreatedAt);
            _tmpitem.setLastIndex(_tmplastIndex);
            _tmpitem.setPageIndex(_tmppageIndex);
            _tmpitem.setImageUrl(_tmpimageUrl);
            _tmpitem.setRatio(_tmpratio);
            _tmpitem.setScore(_tmpscore);
            _tmpitem.setRawData(_tmprawData);
            _tmpitem.setEnabled(_tmpenabled);
            _tmpitem.setPriority(_tmppriority);
            _tmpitem.setFlags(_tmpflags2);
            _item_1 = new Selection();
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName_1)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName_1);
            }
            // The label is the category name, which is null if the category row holds NULL.
            _item_1.setLabel(_tmpName);
            _item_1.setItem(_tmpitem);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query once the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Live single channel by channel_id with no joins; the value is null when no such row exists.
   */
  @Override
  public LiveData getLiveByName(String key) {
    final String _sql = "SELECT * FROM channel where channel_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL and gives a null result.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // Watches channel only, so any write to that table reruns the lookup.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<Schedule>() {
      @Override
      public Schedule call() {
        // Same bound lookup on each rerun.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Same column mapping as getPage.
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          final Schedule _result;
          // Only the first matching row is mapped.
          if (_cursor.moveToFirst()) {
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            // The Schedule is built only when a row was found.
            _result = new Schedule();
            _result.setSequenceNo(_tmpsequenceNo);
            _result.setTitle(_tmptitle);
            _result.setName(_tmpslug);
            _result.setDescription(_tmpdescription);
            _result.setCategory(_tmpcategory);
            _result.setVersion(_tmpversion);
            _result.setRank(_tmprank);
            _result.setDepth(_tmpdepth);
            _result.setOffset(_tmpoffset);
            _result.setEpisodes(_tmpepisodes);
            _result.setWeight(_tmpweight);
            _result.setMaxRetries(_tmpmaxRetries);
            _result.setLevel(_tmplevel);
            _result.setSize(_tmpsize);
            _result.setScheduleJson(_tmpscheduleJson);
            _result.setTimeZoneId(_tmptimeZoneId);
            _result.setItems(_tmpItems);
            _result.setCreatedAt(_tmpcreatedAt);
            _result.setLastIndex(_tmplastIndex);
            _result.setPageIndex(_tmppageIndex);
            _result.setImageUrl(_tmpimageUrl);
            _result.setRatio(_tmpratio);
            _result.setScore(_tmpscore);
            _result.setRawData(_tmprawData);
            _result.setEnabled(_tmpenabled);
            _result.setPriority(_tmppriority);
            _result.setFlags(_tmpflags2);
          } else {
            // No row yields null rather than an empty Schedule.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released when the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Live list of channels whose category equals price and whose status equals sort, in no fixed
   * order.
   */
  @Override
  public LiveData getLiveRange(int price, int sort) {
    // Two equality filters and no ORDER BY. For example, (5, 1) returns category 5 channels with
    // status 1.
    final String _sql = "SELECT * from channel where category = ? and status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Placeholder 1 takes price for category, and placeholder 2 takes sort for status.
    _statement.bindLong(_argIndex, price);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sort);
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<Schedule>>() {
      @Override
      public List<Schedule> call() {
        // Reruns the same two-filter query after each invalidation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          // Same mapping as getPage; no match gives an empty list.
          final List<Schedule> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Schedule _item_1;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            // One Schedule per row, with no wrapper.
            _item_1 = new Schedule();
            _item_1.setSequenceNo(_tmpsequenceNo);
            _item_1.setTitle(_tmptitle);
            _item_1.setName(_tmpslug);
            _item_1.setDescription(_tmpdescription);
            _item_1.setCategory(_tmpcategory);
            _item_1.setVersion(_tmpversion);
            _item_1.setRank(_tmprank);
            _item_1.setDepth(_tmpdepth);
            _item_1.setOffset(_tmpoffset);
            _item_1.setEpisodes(_tmpepisodes);
            _item_1.setWeight(_tmpweight);
            _item_1.setMaxRetries(_tmpmaxRetries);
            _item_1.setLevel(_tmplevel);
            _item_1.setSize(_tmpsize);
            _item_1.setScheduleJson(_tmpscheduleJson);
            _item_1.setTimeZoneId(_tmptimeZoneId);
            _item_1.setItems(_tmpItems);
            _item_1.setCreatedAt(_tmpcreatedAt);
            _item_1.setLastIndex(_tmplastIndex);
            _item_1.setPageIndex(_tmppageIndex);
            _item_1.setImageUrl(_tmpimageUrl);
            _item_1.setRatio(_tmpratio);
            _item_1.setScore(_tmpscore);
            _item_1.setRawData(_tmprawData);
            _item_1.setEnabled(_tmpenabled);
            _item_1.setPriority(_tmppriority);
            _item_1.setFlags(_tmpflags2);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Live list of channels that either list type in category_ids or have category equal to type,
   * further filtered by status, original and language.
   */
  @Override
  public LiveData getLiveFiltered(int type, int status, int key, int sort) {
    // The parentheses keep the five OR branches together. Without them, AND would bind tighter
    // than OR, and the status, original and language filters would apply only to the last branch.
    // There is no ORDER BY, so row order is left to SQLite.
    final String _sql = "SELECT * FROM channel WHERE ( category_ids LIKE '%[' || ? || ']%' OR category_ids LIKE '%[' || ? || ',%' OR category_ids LIKE '%,' || ? || ']%' OR category_ids LIKE '%,' || ? || ',%' OR category = ? ) AND status = ? AND original = ? AND language = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 8);
    int _argIndex = 1;
    // type fills all five id placeholders, the four LIKE patterns and category = ?. For example,
    // type 17 matches category_ids [4,17] or a category of 17.
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    _argIndex = 4;
    _statement.bindLong(_argIndex, type);
    _argIndex = 5;
    _statement.bindLong(_argIndex, type);
    _argIndex = 6;
    // Placeholders 6 to 8 are status, original and language, in SQL order. For example, (17, 1, 0,
    // 2) keeps rows with status 1, original 0 and language 2.
    _statement.bindLong(_argIndex, status);
    _argIndex = 7;
    _statement.bindLong(_argIndex, key);
    _argIndex = 8;
    _statement.bindLong(_argIndex, sort);
    // Watches channel only.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<Schedule>>() {
      @Override
      public List<Schedule> call() {
        // Each rerun reuses all eight bound arguments.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          // An empty match gives an empty list.
          final List<Schedule> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Schedule _item_1;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            _item_1 = new Schedule();
            _item_1.setSequenceNo(_tmpsequenceNo);
            _item_1.setTitle(_tmptitle);
            _item_1.setName(_tmpslug);
            _item_1.setDescription(_tmpdescription);
            _item_1.setCategory(_tmpcategory);
            _item_1.setVersion(_tmpversion);
            _item_1.setRank(_tmprank);
            _item_1.setDepth(_tmpdepth);
            _item_1.setOffset(_tmpoffset);
            _item_1.setEpisodes(_tmpepisodes);
            _item_1.setWeight(_tmpweight);
            _item_1.setMaxRetries(_tmpmaxRetries);
            _item_1.setLevel(_tmplevel);
            _item_1.setSize(_tmpsize);
            _item_1.setScheduleJson(_tmpscheduleJson);
            _item_1.setTimeZoneId(_tmptimeZoneId);
            _item_1.setItems(_tmpItems);
            _item_1.setCreatedAt(_tmpcreatedAt);
            _item_1.setLastIndex(_tmplastIndex);
            _item_1.setPageIndex(_tmppageIndex);
            _item_1.setImageUrl(_tmpimageUrl);
            _item_1.setRatio(_tmpratio);
            _item_1.setScore(_tmpscore);
            _item_1.setRawData(_tmprawData);
            _item_1.setEnabled(_tmpenabled);
            _item_1.setPriority(_tmppriority);
            _item_1.setFlags(_tmpflags2);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The eight-argument query is released when the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Live list of channels filtered on premium, original and the two lowest bits of client_flags,
   * ordered by weight descending.
   */
  @Override
  public LiveData getLiveWindow(int start, int limit, int single) {
    // client_flags & 3 keeps only the two lowest bits. For example, client_flags 6 (binary 110)
    // gives 2 and so matches a value of 2; a value outside 0 to 3 matches no row.
    final String _sql = "SELECT * FROM channel WHERE premium = ? AND original = ? AND client_flags & 3 = ? ORDER BY weight DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Bind order is limit for premium, single for original, then start for the bit test. For
    // example, (2, 1, 0) keeps rows with premium 1 and original 0 whose low bits equal 2.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, single);
    _argIndex = 3;
    _statement.bindLong(_argIndex, start);
    // Watches channel only.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<Schedule>>() {
      @Override
      public List<Schedule> call() {
        // Reruns with the same three bound values.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          // An empty match gives an empty list; rows arrive in weight order.
          final List<Schedule> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Schedule _item_1;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            _item_1 = new Schedule();
            _item_1.setSequenceNo(_tmpsequenceNo);
            _item_1.setTitle(_tmptitle);
            _item_1.setName(_tmpslug);
            _item_1.setDescription(_tmpdescription);
            _item_1.setCategory(_tmpcategory);
            _item_1.setVersion(_tmpversion);
            _item_1.setRank(_tmprank);
            _item_1.setDepth(_tmpdepth);
            _item_1.setOffset(_tmpoffset);
            _item_1.setEpisodes(_tmpepisodes);
            _item_1.setWeight(_tmpweight);
            _item_1.setMaxRetries(_tmpmaxRetries);
            _item_1.setLevel(_tmplevel);
            _item_1.setSize(_tmpsize);
            _item_1.setScheduleJson(_tmpscheduleJson);
            _item_1.setTimeZoneId(_tmptimeZoneId);
            _item_1.setItems(_tmpItems);
            _item_1.setCreatedAt(_tmpcreatedAt);
            _item_1.setLastIndex(_tmplastIndex);
            _item_1.setPageIndex(_tmppageIndex);
            _item_1.setImageUrl(_tmpimageUrl);
            _item_1.setRatio(_tmpratio);
            _item_1.setScore(_tmpscore);
            _item_1.setRawData(_tmprawData);
            _item_1.setEnabled(_tmpenabled);
            _item_1.setPriority(_tmppriority);
            _item_1.setFlags(_tmpflags2);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query once the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Live list of channels whose creator equals id.
   */
  @Override
  public LiveData getLiveById(Long id) {
    // There is no ORDER BY, so rows come back in whatever order SQLite produces.
    final String _sql = "SELECT * FROM channel where creator=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL; creator = NULL is never true, so the list is empty.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The Long is unboxed and bound as a long.
      _statement.bindLong(_argIndex, id);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<Schedule>>() {
      @Override
      public List<Schedule> call() {
        // Reruns the creator filter after each invalidation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          // An empty list when the creator has no channels.
          final List<Schedule> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Schedule _item_1;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            _item_1 = new Schedule();
            _item_1.setSequenceNo(_tmpsequenceNo);
            _item_1.setTitle(_tmptitle);
            _item_1.setName(_tmpslug);
            _item_1.setDescription(_tmpdescription);
            _item_1.setCategory(_tmpcategory);
            _item_1.setVersion(_tmpversion);
            _item_1.setRank(_tmprank);
            _item_1.setDepth(_tmpdepth);
            _item_1.setOffset(_tmpoffset);
            _item_1.setEpisodes(_tmpepisodes);
            _item_1.setWeight(_tmpweight);
            _item_1.setMaxRetries(_tmpmaxRetries);
            _item_1.setLevel(_tmplevel);
            _item_1.setSize(_tmpsize);
            _item_1.setScheduleJson(_tmpscheduleJson);
            _item_1.setTimeZoneId(_tmptimeZoneId);
            _item_1.setItems(_tmpItems);
            _item_1.setCreatedAt(_tmpcreatedAt);
            _item_1.setLastIndex(_tmplastIndex);
            _item_1.setPageIndex(_tmppageIndex);
            _item_1.setImageUrl(_tmpimageUrl);
            _item_1.setRatio(_tmpratio);
            _item_1.setScore(_tmpscore);
            _item_1.setRawData(_tmprawData);
            _item_1.setEnabled(_tmpenabled);
            _item_1.setPriority(_tmppriority);
            _item_1.setFlags(_tmpflags2);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released when the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Live list of channels whose client_flags contain every bit of type, with premium equal to key
   * and language equal to sort, each labelled with its category name.
   */
  @Override
  public LiveData getByFlags(int type, int key, int sort) {
    // client_flags & ? = ?, with type bound to both, tests that all bits of type are set: type 4
    // matches client_flags 6 (6 & 4 = 4) but not 3 (3 & 4 = 0), and type 0 matches every row. The
    // inner join drops channels that have no category row.
    final String _sql = "SELECT channel.*, category.category_name as category_name FROM channel join category on channel.category = category.category_id WHERE channel.client_flags & ? = ? AND premium = ? AND language = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // Placeholders 1 and 2 both receive type, then key goes to premium and sort to language.
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    _argIndex = 3;
    _statement.bindLong(_argIndex, key);
    _argIndex = 4;
    _statement.bindLong(_argIndex, sort);
    // Watches channel and category.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel",
        "category"}, false, new Callable<List<Selection>>() {
      @Override
      public List<Selection> call() {
        // Reruns the same bit test and filters after each invalidation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
          // One Selection per joined row; no matches give an empty list.
          final List<Selection> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Selection _item_1;
            final Schedule _tmpitem;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            // The Schedule is built first and then wrapped.
            _tmpitem = new Schedule();
            _tmpitem.setSequenceNo(_tmpsequenceNo);
            _tmpitem.setTitle(_tmptitle);
            _tmpitem.setName(_tmpslug);
            _tmpitem.setDescription(_tmpdescription);
            _tmpitem.setCategory(_tmpcategory);
            _tmpitem.setVersion(_tmpversion);
            _tmpitem.setRank(_tmprank);
            _tmpitem.setDepth(_tmpdepth);
            _tmpitem.setOffset(_tmpoffset);
            _tmpitem.setEpisodes(_tmpepisodes);
            _tmpitem.setWeight(_tmpweight);
            _tmpitem.setMaxRetries(_tmpmaxRetries);
            _tmpitem.setLevel(_tmplevel);
            _tmpitem.setSize(_tmpsize);
            _tmpitem.setScheduleJson(_tmpscheduleJson);
            _tmpitem.setTimeZoneId(_tmptimeZoneId);
            _tmpitem.setItems(_tmpItems);
            _tmpitem.setCreatedAt(_tmpcreatedAt);
            _tmpitem.setLastIndex(_tmplastIndex);
            _tmpitem.setPageIndex(_tmppageIndex);
            _tmpitem.setImageUrl(_tmpimageUrl);
            _tmpitem.setRatio(_tmpratio);
            _tmpitem.setScore(_tmpscore);
            _tmpitem.setRawData(_tmprawData);
            _tmpitem.setEnabled(_tmpenabled);
            _tmpitem.setPriority(_tmppriority);
            _tmpitem.setFlags(_tmpflags2);
            _item_1 = new Selection();
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName_1)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName_1);
            }
            // Each Selection gets the category name as its label and the Schedule as its item.
            _item_1.setLabel(_tmpName);
            _item_1.setItem(_tmpitem);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Live list of up to 25 channels whose tags text does not contain key, ordered by weight
   * descending.
   */
  @Override
  public LiveData getLiveByKeyName(String key) {
    // NOT LIKE '%key%' excludes any row whose tags contain key as a substring. SQLite's LIKE
    // ignores ASCII case by default, and % or _ inside key act as wildcards. A NULL tags value
    // makes the test NULL, so that row is excluded too.
    final String _sql = "select * from channel where tags not like '%' || ? || '%' ORDER BY weight DESC limit 25";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key makes the whole pattern NULL, so no row passes and the list is empty.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // Watches channel only; the limit of 25 is applied again on each rerun.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<Schedule>>() {
      @Override
      public List<Schedule> call() {
        // Same bound pattern on every rerun.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          // The list holds at most 25 entries because of the LIMIT.
          final List<Schedule> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Schedule _item_1;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            _item_1 = new Schedule();
            _item_1.setSequenceNo(_tmpsequenceNo);
            _item_1.setTitle(_tmptitle);
            _item_1.setName(_tmpslug);
            _item_1.setDescription(_tmpdescription);
            _item_1.setCategory(_tmpcategory);
            _item_1.setVersion(_tmpversion);
            _item_1.setRank(_tmprank);
            _item_1.setDepth(_tmpdepth);
            _item_1.setOffset(_tmpoffset);
            _item_1.setEpisodes(_tmpepisodes);
            _item_1.setWeight(_tmpweight);
            _item_1.setMaxRetries(_tmpmaxRetries);
            _item_1.setLevel(_tmplevel);
            _item_1.setSize(_tmpsize);
            _item_1.setScheduleJson(_tmpscheduleJson);
            _item_1.setTimeZoneId(_tmptimeZoneId);
            _item_1.setItems(_tmpItems);
            _item_1.setCreatedAt(_tmpcreatedAt);
            _item_1.setLastIndex(_tmplastIndex);
            _item_1.setPageIndex(_tmppageIndex);
            _item_1.setImageUrl(_tmpimageUrl);
            _item_1.setRatio(_tmpratio);
            _item_1.setScore(_tmpscore);
            _item_1.setRawData(_tmprawData);
            _item_1.setEnabled(_tmpenabled);
            _item_1.setPriority(_tmppriority);
            _item_1.setFlags(_tmpflags2);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released when the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Live list of original channels with status equal to price and language equal to sort.
   */
  @Override
  public LiveData getLiveRangeOrdered(int price, int sort) {
    // original is fixed at 1 in the SQL. There is no ORDER BY, so rows come back in SQLite's
    // order.
    final String _sql = "SELECT * FROM channel WHERE status = ? AND original = 1 AND language = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // price fills status and sort fills language. For example, (1, 2) gives original channels with
    // status 1 in language 2.
    _statement.bindLong(_argIndex, price);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sort);
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<Schedule>>() {
      @Override
      public List<Schedule> call() {
        // Reruns the same two bound filters after each invalidation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          // An empty match gives an empty list.
          final List<Schedule> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Schedule _item_1;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            _item_1 = new Schedule();
            _item_1.setSequenceNo(_tmpsequenceNo);
            _item_1.setTitle(_tmptitle);
            _item_1.setName(_tmpslug);
            _item_1.setDescription(_tmpdescription);
            _item_1.setCategory(_tmpcategory);
            _item_1.setVersion(_tmpversion);
            _item_1.setRank(_tmprank);
            _item_1.setDepth(_tmpdepth);
            _item_1.setOffset(_tmpoffset);
            _item_1.setEpisodes(_tmpepisodes);
            _item_1.setWeight(_tmpweight);
            _item_1.setMaxRetries(_tmpmaxRetries);
            _item_1.setLevel(_tmplevel);
            _item_1.setSize(_tmpsize);
            _item_1.setScheduleJson(_tmpscheduleJson);
            _item_1.setTimeZoneId(_tmptimeZoneId);
            _item_1.setItems(_tmpItems);
            _item_1.setCreatedAt(_tmpcreatedAt);
            _item_1.setLastIndex(_tmplastIndex);
            _item_1.setPageIndex(_tmppageIndex);
            _item_1.setImageUrl(_tmpimageUrl);
            _item_1.setRatio(_tmpratio);
            _item_1.setScore(_tmpscore);
            _item_1.setRawData(_tmprawData);
            _item_1.setEnabled(_tmpenabled);
            _item_1.setPriority(_tmppriority);
            _item_1.setFlags(_tmpflags2);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Live list of at most limit channels that are both premium and original, ordered by weight
   * descending.
   */
  @Override
  public LiveData getLiveByValue(int limit) {
    // premium and original are fixed at 1 in the SQL. A negative limit returns every match, and 0
    // returns none.
    final String _sql = "SELECT * FROM channel WHERE premium = 1 AND original = 1 ORDER BY weight DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // For example, limit 10 gives the ten highest-weight channels that are both premium and
    // original.
    _statement.bindLong(_argIndex, limit);
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<Schedule>>() {
      @Override
      public List<Schedule> call() {
        // Same bound limit on every rerun.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          // The list is capped at limit entries.
          final List<Schedule> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Schedule _item_1;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            _item_1 = new Schedule();
            _item_1.setSequenceNo(_tmpsequenceNo);
            _item_1.setTitle(_tmptitle);
            _item_1.setName(_tmpslug);
            _item_1.setDescription(_tmpdescription);
            _item_1.setCategory(_tmpcategory);
            _item_1.setVersion(_tmpversion);
            _item_1.setRank(_tmprank);
            _item_1.setDepth(_tmpdepth);
            _item_1.setOffset(_tmpoffset);
            _item_1.setEpisodes(_tmpepisodes);
            _item_1.setWeight(_tmpweight);
            _item_1.setMaxRetries(_tmpmaxRetries);
            _item_1.setLevel(_tmplevel);
            _item_1.setSize(_tmpsize);
            _item_1.setScheduleJson(_tmpscheduleJson);
            _item_1.setTimeZoneId(_tmptimeZoneId);
            _item_1.setItems(_tmpItems);
            _item_1.setCreatedAt(_tmpcreatedAt);
            _item_1.setLastIndex(_tmplastIndex);
            _item_1.setPageIndex(_tmppageIndex);
            _item_1.setImageUrl(_tmpimageUrl);
            _item_1.setRatio(_tmpratio);
            _item_1.setScore(_tmpscore);
            _item_1.setRawData(_tmprawData);
            _item_1.setEnabled(_tmpenabled);
            _item_1.setPriority(_tmppriority);
            _item_1.setFlags(_tmpflags2);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released when the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Live list of channels whose client_flags contain every bit of type, across all languages and
   * premium values, each labelled with its category name.
   */
  @Override
  public LiveData getLiveByCode(int type) {
    // Same bit test as getByFlags, but with no premium or language filter and ordered by weight
    // descending. The inner join still drops channels that have no category row.
    final String _sql = "SELECT channel.*, category.category_name as category_name FROM channel join category on channel.category = category.category_id WHERE channel.client_flags & ? = ? ORDER BY channel.weight DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // type fills both sides of the mask test. For example, type 1 keeps rows with an odd
    // client_flags value.
    _statement.bindLong(_argIndex, type);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    // Watches channel and category.
    return __db.getInvalidationTracker().createLiveData(new String[]{"channel",
        "category"}, false, new Callable<List<Selection>>() {
      @Override
      public List<Selection> call() {
        // Reruns the same mask test after each invalidation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSequenceNo = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
          final int _cursorIndexOfRank = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
          final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed");
          final int _cursorIndexOfEpisodes = CursorUtil.getColumnIndexOrThrow(_cursor, "creator");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "plays_count");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "comments_count");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfScheduleJson = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTimeZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "category_ids");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final int _cursorIndexOfLastIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased");
          final int _cursorIndexOfPageIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfScore = CursorUtil.getColumnIndexOrThrow(_cursor, "new_release_weight");
          final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "recommended_channels");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
          final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "original");
          final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "is_removed_from_history");
          final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
          // One labelled Selection per joined row.
          final List<Selection> _result = new ArrayList<>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Selection _item_1;
            final Schedule _tmpitem;
            final int _tmpsequenceNo;
            _tmpsequenceNo = _cursor.getInt(_cursorIndexOfSequenceNo);
            final String _tmptitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmptitle = null;
            } else {
              _tmptitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpslug;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpslug = null;
            } else {
              _tmpslug = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpdescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpdescription = null;
            } else {
              _tmpdescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpcategory;
            if (_cursor.isNull(_cursorIndexOfImageUrl)) {
              _tmpcategory = null;
            } else {
              _tmpcategory = _cursor.getString(_cursorIndexOfImageUrl);
            }
            final int _tmpversion;
            _tmpversion = _cursor.getInt(_cursorIndexOfVersion);
            final int _tmprank;
            _tmprank = _cursor.getInt(_cursorIndexOfRank);
            final int _tmpdepth;
            _tmpdepth = _cursor.getInt(_cursorIndexOfDepth);
            final int _tmpoffset;
            _tmpoffset = _cursor.getInt(_cursorIndexOfOffset);
            final int _tmpepisodes;
            _tmpepisodes = _cursor.getInt(_cursorIndexOfEpisodes);
            final int _tmpweight;
            _tmpweight = _cursor.getInt(_cursorIndexOfWeight);
            final int _tmpmaxRetries;
            _tmpmaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final int _tmplevel;
            _tmplevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpsize;
            _tmpsize = _cursor.getInt(_cursorIndexOfSize);
            final String _tmpscheduleJson;
            if (_cursor.isNull(_cursorIndexOfScheduleJson)) {
              _tmpscheduleJson = null;
            } else {
              _tmpscheduleJson = _cursor.getString(_cursorIndexOfScheduleJson);
            }
            final String _tmptimeZoneId;
            if (_cursor.isNull(_cursorIndexOfTimeZoneId)) {
              _tmptimeZoneId = null;
            } else {
              _tmptimeZoneId = _cursor.getString(_cursorIndexOfTimeZoneId);
            }
            final String _tmpitems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpitems = null;
            } else {
              _tmpitems = _cursor.getString(_cursorIndexOfItems);
            }
            final JSONArray _tmpItems;
            _tmpItems = JsonUtils.parseJsonArray(_tmpitems);
            final long _tmpcreatedAt;
            _tmpcreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final int _tmplastIndex;
            _tmplastIndex = _cursor.getInt(_cursorIndexOfLastIndex);
            final int _tmppageIndex;
            _tmppageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            final String _tmpimageUrl;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpimageUrl = null;
            } else {
              _tmpimageUrl = _cursor.getString(_cursorIndexOfCategory);
            }
            final double _tmpratio;
            _tmpratio = _cursor.getDouble(_cursorIndexOfRatio);
            final double _tmpscore;
            _tmpscore = _cursor.getDouble(_cursorIndexOfScore);
            final String _tmprawData;
            if (_cursor.isNull(_cursorIndexOfRawData)) {
              _tmprawData = null;
            } else {
              _tmprawData = _cursor.getString(_cursorIndexOfRawData);
            }
            final int _tmpenabled;
            _tmpenabled = _cursor.getInt(_cursorIndexOfEnabled);
            final int _tmppriority;
            _tmppriority = _cursor.getInt(_cursorIndexOfPriority);
            final int _tmpflags2;
            _tmpflags2 = _cursor.getInt(_cursorIndexOfFlags);
            _tmpitem = new Schedule();
            _tmpitem.setSequenceNo(_tmpsequenceNo);
            _tmpitem.setTitle(_tmptitle);
            _tmpitem.setName(_tmpslug);
            _tmpitem.setDescription(_tmpdescription);
            _tmpitem.setCategory(_tmpcategory);
            _tmpitem.setVersion(_tmpversion);
            _tmpitem.setRank(_tmprank);
            _tmpitem.setDepth(_tmpdepth);
            _tmpitem.setOffset(_tmpoffset);
            _tmpitem.setEpisodes(_tmpepisodes);
            _tmpitem.setWeight(_tmpweight);
            _tmpitem.setMaxRetries(_tmpmaxRetries);
            _tmpitem.setLevel(_tmplevel);
            _tmpitem.setSize(_tmpsize);
            _tmpitem.setScheduleJson(_tmpscheduleJson);
            _tmpitem.setTimeZoneId(_tmptimeZoneId);
            _tmpitem.setItems(_tmpItems);
            _tmpitem.setCreatedAt(_tmpcreatedAt);
            _tmpitem.setLastIndex(_tmplastIndex);
            _tmpitem.setPageIndex(_tmppageIndex);
            _tmpitem.setImageUrl(_tmpimageUrl);
            _tmpitem.setRatio(_tmpratio);
            _tmpitem.setScore(_tmpscore);
            _tmpitem.setRawData(_tmprawData);
            _tmpitem.setEnabled(_tmpenabled);
            _tmpitem.setPriority(_tmppriority);
            _tmpitem.setFlags(_tmpflags2);
            // The Selection is filled after its Schedule is complete.
            _item_1 = new Selection();
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName_1)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName_1);
            }
            _item_1.setLabel(_tmpName);
            _item_1.setItem(_tmpitem);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once the Callable is collected.
        _statement.release();
      }
    });
  }

  /**
   * Live list of channels whose category row has the given category_name, ordered by weight
   * descending; readChannels does the row mapping.
   */
  @Override
  public LiveData<List<Schedule>> getChannelsByCategory(String categoryName) {
    // Selects channel.* only, so the cursor holds exactly the channel columns that readChannels
    // looks up; the join serves only to filter by category name.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT channel.* FROM channel JOIN category ON channel.category = category.category_id WHERE category_name = ? ORDER BY weight DESC", 1);
    _statement.bindString(1, categoryName);
    // Both channel and category are passed as watched tables, so renaming a category reruns the
    // query.
    return readChannels(_statement, "channel", "category");
  }

  /**
   * Live list of subscribed channels (subscribed = 1) in the given language, ordered by weight
   * descending.
   */
  @Override
  public LiveData<List<Schedule>> getSubscriptions(int language) {
    // subscribed is fixed at 1. updateCountField writes that column, so its changes rerun this
    // query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM channel WHERE subscribed = 1 AND language = ? ORDER BY weight DESC", 1);
    _statement.bindLong(1, language);
    // Only channel is watched.
    return readChannels(_statement, "channel");
  }

  /** The statement's rows as Schedules, with the same column mapping as the readers above. */
  private LiveData<List<Schedule>> readChannels(final RoomSQLiteQuery _statement, String... tables) {
    // The varargs tables become the watched set, and the lambda is the Callable rerun on each
    // invalidation, using the captured _statement.
    return __db.getInvalidationTracker().createLiveData(tables, false, () -> {
      // The same bound statement is queried on every rerun; the cursor is closed in the finally
      // block.
      final Cursor c = DBUtil.query(__db, _statement, false, null);
      try {
        // An empty result gives an empty list.
        final List<Schedule> _result = new ArrayList<>(c.getCount());
        while (c.moveToNext()) {
          final Schedule s = new Schedule();
          // Column indexes are looked up by name for each row, and each value is read directly
          // with no isNull test, unlike the earlier mapping loops.
          s.setSequenceNo(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "_id")));
          s.setTitle(c.getString(CursorUtil.getColumnIndexOrThrow(c, "channel_id")));
          s.setName(c.getString(CursorUtil.getColumnIndexOrThrow(c, "name")));
          s.setDescription(c.getString(CursorUtil.getColumnIndexOrThrow(c, "description")));
          s.setCategory(c.getString(CursorUtil.getColumnIndexOrThrow(c, "img_url")));
          s.setVersion(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "language")));
          s.setRank(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "client_flags")));
          s.setDepth(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "category")));
          s.setOffset(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "subscribed")));
          s.setEpisodes(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "creator")));
          s.setWeight(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "plays_count")));
          s.setMaxRetries(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "subscribers_count")));
          s.setLevel(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "comments_count")));
          s.setSize(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "status")));
          s.setScheduleJson(c.getString(CursorUtil.getColumnIndexOrThrow(c, "config")));
          s.setTimeZoneId(c.getString(CursorUtil.getColumnIndexOrThrow(c, "tags")));
          // category_ids goes through JsonUtils to rebuild the JSONArray, as in the other readers.
          s.setItems(JsonUtils.parseJsonArray(c.getString(CursorUtil.getColumnIndexOrThrow(c, "category_ids"))));
          // time_created is read as a long, and weight and new_release_weight below are read as
          // doubles.
          s.setCreatedAt(c.getLong(CursorUtil.getColumnIndexOrThrow(c, "time_created")));
          s.setLastIndex(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "purchased")));
          s.setPageIndex(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "price")));
          s.setImageUrl(c.getString(CursorUtil.getColumnIndexOrThrow(c, "currency")));
          s.setRatio(c.getDouble(CursorUtil.getColumnIndexOrThrow(c, "weight")));
          s.setScore(c.getDouble(CursorUtil.getColumnIndexOrThrow(c, "new_release_weight")));
          s.setRawData(c.getString(CursorUtil.getColumnIndexOrThrow(c, "recommended_channels")));
          s.setEnabled(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "premium")));
          s.setPriority(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "original")));
          s.setFlags(c.getInt(CursorUtil.getColumnIndexOrThrow(c, "is_removed_from_history")));
          // Rows are added in cursor order, so the calling query's ORDER BY decides the list
          // order.
          _result.add(s);
        }
        return _result;
      } finally {
        c.close();
      }
    });
  }
}
