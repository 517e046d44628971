/*
 * Maps User objects to and from the SQLite `user` table through Room's runtime helpers, and
 * extends UpsertDao. The constructor prepares all the SQL once: two insertion adapters that differ
 * only in their conflict policy, an UPDATE adapter keyed on `_id`, and reusable single-statement
 * updates and deletes. Each overridden write begins and ends its own transaction on __db, so
 * writes made before an exception are not committed. Statement-based writes also acquire a shared
 * statement before that transaction and release it afterwards. Reads turn cursor rows into User
 * objects, either once (findById) or as LiveData that re-queries whenever the `user` table
 * changes.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obnonex.www.obnonex.data.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds one RoomDatabase and the prepared SQL built from it; every field is final and set in the
 * constructor, so an instance stays bound to a single database.
 */
public final class UserDaoImpl extends UpsertDao {
  /**
   * The database every adapter and statement below was built against, and the object whose
   * begin/end transaction calls bracket each write.
   */
  private final RoomDatabase __db;

  /**
   * Inserts with OR IGNORE: a User whose row would violate a constraint is dropped silently, and
   * the existing row stays as it was.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUser;

  /**
   * Same column list and binding as the adapter above but with OR REPLACE, which deletes the
   * conflicting row and writes the new one in its place.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUser_1;

  /**
   * Issues an UPDATE OR ABORT that rewrites all fifteen columns of the row whose `_id` equals the
   * User's index; update() goes through it.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUser;

  /**
   * Removes every row of `user` when executed.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Writes the `following` column of every row matching a user_id; updateStatus binds its argument
   * here.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetFollowing;

  /**
   * Writes the `blocking` column of every row matching a user_id; updateFlag binds its argument
   * here.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetBlocking;

  /**
   * Deletes rows whose time_created is below the bound value.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  /**
   * Overwrites `following` but adds to `followers_count`, so its second argument is a delta, not a
   * total; updateStatusPair uses it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFollowingCounts;

  /**
   * Only builds adapter and statement objects: Room calls each createQuery when its statement is
   * first acquired, so constructing this DAO does not compile any SQL.
   */
  public UserDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Fifteen placeholders follow the column list in order; nullif(?, 0) turns a first
        // argument of 0 into NULL, so a User whose index is 0 is not written with `_id` 0.
        return "INSERT OR IGNORE INTO `user` (`_id`,`user_id`,`first_name`,`last_name`,`picture`,`bio`,`rank`,`following`,`blocking`,`followers_count`,`following_count`,`subscription_count`,`flags`,`weight`,`time_created`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds by position: the Nth bind call must match the Nth column in createQuery, which is
      // why properties land on columns with other names (getAge goes to `rank`, getFollowers to
      // `blocking`, getRating to `weight`).
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final User value) {
        stmt.bindLong(1, value.getIndex());
        stmt.bindLong(2, value.getUserId());
        // Each nullable property is checked first because bindString and bindLong take non-null
        // values; a null is written as SQL NULL instead.
        if(value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if(value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if(value.getPicture() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPicture());
        }
        if(value.getBio() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBio());
        }
        // The Integer is unboxed by bindLong only after the null check, so an absent value becomes
        // NULL rather than a NullPointerException.
        if(value.getAge() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getAge());
        }
        if(value.getFollowing() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getFollowing());
        }
        if(value.getFollowers() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getFollowers());
        }
        if(value.getFriends() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getFriends());
        }
        if(value.getSessions() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getSessions());
        }
        if(value.getLevel() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getLevel());
        }
        stmt.bindLong(13, value.getUploadCount());
        if(value.getRating() == null) {
          stmt.bindNull(14);
        } else {
          // `weight` is the only floating-point column and is bound with bindDouble; the readers
          // pick it up again through getDouble.
          stmt.bindDouble(14, value.getRating());
        }
        // `time_created` comes from getLastUpdated, and the read methods copy it back with
        // getLong.
        stmt.bindLong(15, value.getLastUpdated());
      }
    };
    this.__insertionAdapterOfUser_1 = new EntityInsertionAdapter<User>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the conflict clause differs from the query above: on a conflicting key the old row
        // is deleted and this one inserted, instead of being skipped.
        return "INSERT OR REPLACE INTO `user` (`_id`,`user_id`,`first_name`,`last_name`,`picture`,`bio`,`rank`,`following`,`blocking`,`followers_count`,`following_count`,`subscription_count`,`flags`,`weight`,`time_created`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final User value) {
        // Binding is identical to the OR IGNORE adapter; a change to the column list must be
        // mirrored in all three adapters and in every cursor reader below.
        stmt.bindLong(1, value.getIndex());
        stmt.bindLong(2, value.getUserId());
        if(value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if(value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if(value.getPicture() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPicture());
        }
        if(value.getBio() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBio());
        }
        if(value.getAge() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getAge());
        }
        if(value.getFollowing() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getFollowing());
        }
        if(value.getFollowers() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getFollowers());
        }
        if(value.getFriends() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getFriends());
        }
        if(value.getSessions() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getSessions());
        }
        if(value.getLevel() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getLevel());
        }
        stmt.bindLong(13, value.getUploadCount());
        if(value.getRating() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getRating());
        }
        stmt.bindLong(15, value.getLastUpdated());
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Sixteen placeholders: fifteen SET values in column order, then the `_id` for WHERE; with
        // OR ABORT a constraint violation undoes this statement and makes it throw.
        return "UPDATE OR ABORT `user` SET `_id` = ?,`user_id` = ?,`first_name` = ?,`last_name` = ?,`picture` = ?,`bio` = ?,`rank` = ?,`following` = ?,`blocking` = ?,`followers_count` = ?,`following_count` = ?,`subscription_count` = ?,`flags` = ?,`weight` = ?,`time_created` = ? WHERE `_id` = ?";
      }

      // Binds the same fifteen values in the same order as the inserters, then adds the key.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final User value) {
        stmt.bindLong(1, value.getIndex());
        stmt.bindLong(2, value.getUserId());
        if(value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if(value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if(value.getPicture() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPicture());
        }
        if(value.getBio() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBio());
        }
        if(value.getAge() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getAge());
        }
        if(value.getFollowing() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getFollowing());
        }
        if(value.getFollowers() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getFollowers());
        }
        if(value.getFriends() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getFriends());
        }
        if(value.getSessions() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getSessions());
        }
        if(value.getLevel() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getLevel());
        }
        stmt.bindLong(13, value.getUploadCount());
        if(value.getRating() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.getRating());
        }
        stmt.bindLong(15, value.getLastUpdated());
        // The sixteenth parameter feeds WHERE `_id` = ? with the same index that was bound first
        // for SET, so the row is found by its key and keeps it; a User whose index matches no
        // `_id` changes nothing.
        stmt.bindLong(16, value.getIndex());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM user";
        return _query;
      }
    };
    this.__preparedStmtOfSetFollowing = new SharedSQLiteStatement(__db) {
      @NonNull
      public String createQuery() {
        // Matches on user_id, not `_id`, so every row that shares that user_id is updated.
        final String _query = "UPDATE user set following = ? where user_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetBlocking = new SharedSQLiteStatement(__db) {
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE user set blocking = ? where user_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @NonNull
      public String createQuery() {
        // Strict less-than: a row whose time_created equals the bound value is kept.
        final String _query = "DELETE FROM user WHERE time_created < ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFollowingCounts = new SharedSQLiteStatement(__db) {
      @NonNull
      public String createQuery() {
        // followers_count + ? leaves the column NULL if it was NULL, because SQL arithmetic with
        // NULL yields NULL.
        final String _query = "UPDATE user SET following=?, followers_count=followers_count + ? WHERE user_id=?";
        return _query;
      }
    };
  }

  @Override
  public void upsert(final User upsert, final boolean isInvited) {
    // Wrapping the inherited upsert in one transaction makes its statements commit together; if
    // super.upsert throws, setTransactionSuccessful is skipped and endTransaction rolls them back.
    __db.beginTransaction();
    try {
      super.upsert(upsert, isInvited);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsertAll(final List<User> upsertList, final boolean freezeUpdate) {
    // The whole list runs in one transaction, so an exception escaping super.upsertAll undoes the
    // writes already made for earlier elements, and the database commits once rather than once per
    // element.
    __db.beginTransaction();
    try {
      super.upsertAll(upsertList, freezeUpdate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final User value) {
    // Room check that throws if the current thread is inside a suspending (coroutine) transaction,
    // where this blocking write is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the OR IGNORE adapter, so a User that conflicts with an existing row leaves the table
      // unchanged and raises no error.
      __insertionAdapterOfUser.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<User> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Inserts the elements one by one with the same compiled statement inside a single
      // transaction; an empty list commits an empty transaction, and a conflicting element is
      // skipped without stopping the rest.
      __insertionAdapterOfUser.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final User users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the keyed UPDATE and returns the number of rows changed, which is discarded
      // here, so a User with no matching `_id` passes silently.
      __deletionAdapterOfUser.handle(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateStatus(final long userId, final int following) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a new one if it is already in use; the
    // outer finally always gives it back through release, even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetFollowing.acquire();
    // Argument order follows the SQL: the new following value first, then the user_id used as the
    // filter.
    _stmt.bindLong(1, following);
    _stmt.bindLong(2, userId);
    try {
      __db.beginTransaction();
      try {
        // The count of changed rows is ignored; an unknown userId simply updates nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSetFollowing.release(_stmt);
    }
  }

  @Override
  public void updateStatusPair(final long userId, final int following, final int followers) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFollowingCounts.acquire();
    // Example: following=1 and followers=1 on a row with followers_count 41 give following 1 and
    // followers_count 42; a later call with followers=-1 brings it back to 41.
    _stmt.bindLong(1, following);
    _stmt.bindLong(2, followers);
    _stmt.bindLong(3, userId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFollowingCounts.release(_stmt);
    }
  }

  @Override
  public void updateFlag(final long userId, final int blocking) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetBlocking.acquire();
    // The int is written as given; no range is checked here.
    _stmt.bindLong(1, blocking);
    _stmt.bindLong(2, userId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfSetBlocking.release(_stmt);
    }
  }

  @Override
  public void deleteById(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    _stmt.bindLong(1, userId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  @Override
  @NonNull
  public LiveData<List<User>> observeAll() {
    // weight > 0 drops rows whose weight is NULL, zero or negative; the rest come back heaviest
    // first, at most 20 of them. Example: weights 7, NULL, 0 and 3 give the rows with 7, then 3.
    // Rows with equal weight have no defined order.
    final String _sql = "SELECT * FROM user WHERE weight > 0 ORDER by weight DESC LIMIT 20";
    // The query takes no arguments; it is acquired once here and reused each time the callable
    // below runs again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createLiveData watches the `user` table and runs call() again after it changes while the
    // LiveData is observed; false means the read is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new Callable<List<User>>() {
      @Override
      @Nullable
      public List<User> call() throws Exception {
        // Each run opens a new cursor and closes it in finally, while the shared _statement stays
        // open for later runs.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run; getColumnIndexOrThrow throws if a
          // column is missing, so renaming a column makes the read fail at once.
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
          final int _cursorIndexOfBio = CursorUtil.getColumnIndexOrThrow(_cursor, "bio");
          // Columns go to setters by the same pairing the binders use: rank to setAge, blocking to
          // setFollowers, followers_count to setFriends, following_count to setSessions,
          // subscription_count to setLevel, flags to setUploadCount, weight to setRating,
          // time_created to setLastUpdated.
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
          final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "following");
          final int _cursorIndexOfFollowers = CursorUtil.getColumnIndexOrThrow(_cursor, "blocking");
          final int _cursorIndexOfFriends = CursorUtil.getColumnIndexOrThrow(_cursor, "followers_count");
          final int _cursorIndexOfSessions = CursorUtil.getColumnIndexOrThrow(_cursor, "following_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_count");
          final int _cursorIndexOfUploadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          // The list is sized from the row count; with no matching rows the loop never runs, and
          // an empty list, not null, is emitted.
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final User _item;
            _item = new User();
            _item.setIndex(_cursor.getInt(_cursorIndexOfIndex));
            _item.setUserId(_cursor.getInt(_cursorIndexOfUserId));
            if(_cursor.isNull(_cursorIndexOfFirstName)) {
              _item.setFirstName(null);
            } else {
              _item.setFirstName(_cursor.getString(_cursorIndexOfFirstName));
            }
            if(_cursor.isNull(_cursorIndexOfLastName)) {
              _item.setLastName(null);
            } else {
              _item.setLastName(_cursor.getString(_cursorIndexOfLastName));
            }
            if(_cursor.isNull(_cursorIndexOfPicture)) {
              _item.setPicture(null);
            } else {
              _item.setPicture(_cursor.getString(_cursorIndexOfPicture));
            }
            if(_cursor.isNull(_cursorIndexOfBio)) {
              _item.setBio(null);
            } else {
              _item.setBio(_cursor.getString(_cursorIndexOfBio));
            }
            // `rank` is read without an isNull check, so setAge always receives a primitive int.
            _item.setAge(_cursor.getInt(_cursorIndexOfAge));
            // `following` fills setFollowing; updateStatus and updateStatusPair write this column.
            if(_cursor.isNull(_cursorIndexOfFollowing)) {
              _item.setFollowing(null);
            } else {
              _item.setFollowing(_cursor.getInt(_cursorIndexOfFollowing));
            }
            // The nullable `blocking` column fills setFollowers; updateFlag writes this same
            // column.
            if(_cursor.isNull(_cursorIndexOfFollowers)) {
              _item.setFollowers(null);
            } else {
              _item.setFollowers(_cursor.getInt(_cursorIndexOfFollowers));
            }
            if(_cursor.isNull(_cursorIndexOfFriends)) {
              _item.setFriends(null);
            } else {
              _item.setFriends(_cursor.getInt(_cursorIndexOfFriends));
            }
            if(_cursor.isNull(_cursorIndexOfSessions)) {
              _item.setSessions(null);
            } else {
              _item.setSessions(_cursor.getInt(_cursorIndexOfSessions));
            }
            if(_cursor.isNull(_cursorIndexOfLevel)) {
              _item.setLevel(null);
            } else {
              _item.setLevel(_cursor.getInt(_cursorIndexOfLevel));
            }
            // `flags` goes to setUploadCount without a null branch, matching how the binders write
            // it unconditionally.
            _item.setUploadCount(_cursor.getInt(_cursorIndexOfUploadCount));
            // `weight` is held in a Double so that NULL comes through as null instead of as a
            // number.
            final Double _tmpRating;
            if(_cursor.isNull(_cursorIndexOfRating)) {
              _tmpRating = null;
            } else {
              _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
            }
            _item.setRating(_tmpRating);
            _item.setLastUpdated(_cursor.getLong(_cursorIndexOfLastUpdated));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement outlives any single call(), so it goes back to Room's pool only when the
      // callable itself is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  @Nullable
  public User findById(final long userId) {
    // Synchronous lookup on the calling thread; unlike the observe methods, it releases its
    // statement as soon as the result is built.
    final String _sql = "SELECT * FROM user WHERE user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
      final int _cursorIndexOfBio = CursorUtil.getColumnIndexOrThrow(_cursor, "bio");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "following");
      final int _cursorIndexOfFollowers = CursorUtil.getColumnIndexOrThrow(_cursor, "blocking");
      final int _cursorIndexOfFriends = CursorUtil.getColumnIndexOrThrow(_cursor, "followers_count");
      final int _cursorIndexOfSessions = CursorUtil.getColumnIndexOrThrow(_cursor, "following_count");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_count");
      final int _cursorIndexOfUploadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
      final User _result;
      // Only the first row is used: if several rows share the user_id the rest are ignored, and if
      // none does the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new User();
        _result.setIndex(_cursor.getInt(_cursorIndexOfIndex));
        _result.setUserId(_cursor.getInt(_cursorIndexOfUserId));
        if(_cursor.isNull(_cursorIndexOfFirstName)) {
          _result.setFirstName(null);
        } else {
          _result.setFirstName(_cursor.getString(_cursorIndexOfFirstName));
        }
        if(_cursor.isNull(_cursorIndexOfLastName)) {
          _result.setLastName(null);
        } else {
          _result.setLastName(_cursor.getString(_cursorIndexOfLastName));
        }
        if(_cursor.isNull(_cursorIndexOfPicture)) {
          _result.setPicture(null);
        } else {
          _result.setPicture(_cursor.getString(_cursorIndexOfPicture));
        }
        if(_cursor.isNull(_cursorIndexOfBio)) {
          _result.setBio(null);
        } else {
          _result.setBio(_cursor.getString(_cursorIndexOfBio));
        }
        _result.setAge(_cursor.getInt(_cursorIndexOfAge));
        if(_cursor.isNull(_cursorIndexOfFollowing)) {
          _result.setFollowing(null);
        } else {
          _result.setFollowing(_cursor.getInt(_cursorIndexOfFollowing));
        }
        if(_cursor.isNull(_cursorIndexOfFollowers)) {
          _result.setFollowers(null);
        } else {
          _result.setFollowers(_cursor.getInt(_cursorIndexOfFollowers));
        }
        if(_cursor.isNull(_cursorIndexOfFriends)) {
          _result.setFriends(null);
        } else {
          _result.setFriends(_cursor.getInt(_cursorIndexOfFriends));
        }
        if(_cursor.isNull(_cursorIndexOfSessions)) {
          _result.setSessions(null);
        } else {
          _result.setSessions(_cursor.getInt(_cursorIndexOfSessions));
        }
        if(_cursor.isNull(_cursorIndexOfLevel)) {
          _result.setLevel(null);
        } else {
          _result.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        }
        _result.setUploadCount(_cursor.getInt(_cursorIndexOfUploadCount));
        final Double _tmpRating;
        if(_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
        }
        _result.setRating(_tmpRating);
        _result.setLastUpdated(_cursor.getLong(_cursorIndexOfLastUpdated));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both cursor and statement are released here because this method, unlike the LiveData
      // variants, never runs the query again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  @NonNull
  public LiveData<User> observeById(final long userId) {
    // Same query as findById, but bound once and kept for the life of the LiveData, so its userId
    // is fixed when this method is called.
    final String _sql = "SELECT * FROM user WHERE user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // Re-evaluates after any change to the `user` table, not only to the watched row, and emits
    // null while no row has this user_id.
    return __db.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new Callable<User>() {
      @Override
      @Nullable
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
          final int _cursorIndexOfBio = CursorUtil.getColumnIndexOrThrow(_cursor, "bio");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
          final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "following");
          final int _cursorIndexOfFollowers = CursorUtil.getColumnIndexOrThrow(_cursor, "blocking");
          final int _cursorIndexOfFriends = CursorUtil.getColumnIndexOrThrow(_cursor, "followers_count");
          final int _cursorIndexOfSessions = CursorUtil.getColumnIndexOrThrow(_cursor, "following_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_count");
          final int _cursorIndexOfUploadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final User _result;
          // moveToFirst returns false on an empty cursor, and the LiveData then emits null, for
          // example after the row has been deleted; observers must handle that.
          if(_cursor.moveToFirst()) {
            _result = new User();
            _result.setIndex(_cursor.getInt(_cursorIndexOfIndex));
            _result.setUserId(_cursor.getInt(_cursorIndexOfUserId));
            if(_cursor.isNull(_cursorIndexOfFirstName)) {
              _result.setFirstName(null);
            } else {
              _result.setFirstName(_cursor.getString(_cursorIndexOfFirstName));
            }
            if(_cursor.isNull(_cursorIndexOfLastName)) {
              _result.setLastName(null);
            } else {
              _result.setLastName(_cursor.getString(_cursorIndexOfLastName));
            }
            if(_cursor.isNull(_cursorIndexOfPicture)) {
              _result.setPicture(null);
            } else {
              _result.setPicture(_cursor.getString(_cursorIndexOfPicture));
            }
            if(_cursor.isNull(_cursorIndexOfBio)) {
              _result.setBio(null);
            } else {
              _result.setBio(_cursor.getString(_cursorIndexOfBio));
            }
            _result.setAge(_cursor.getInt(_cursorIndexOfAge));
            if(_cursor.isNull(_cursorIndexOfFollowing)) {
              _result.setFollowing(null);
            } else {
              _result.setFollowing(_cursor.getInt(_cursorIndexOfFollowing));
            }
            if(_cursor.isNull(_cursorIndexOfFollowers)) {
              _result.setFollowers(null);
            } else {
              _result.setFollowers(_cursor.getInt(_cursorIndexOfFollowers));
            }
            if(_cursor.isNull(_cursorIndexOfFriends)) {
              _result.setFriends(null);
            } else {
              _result.setFriends(_cursor.getInt(_cursorIndexOfFriends));
            }
            if(_cursor.isNull(_cursorIndexOfSessions)) {
              _result.setSessions(null);
            } else {
              _result.setSessions(_cursor.getInt(_cursorIndexOfSessions));
            }
            if(_cursor.isNull(_cursorIndexOfLevel)) {
              _result.setLevel(null);
            } else {
              _result.setLevel(_cursor.getInt(_cursorIndexOfLevel));
            }
            _result.setUploadCount(_cursor.getInt(_cursorIndexOfUploadCount));
            final Double _tmpRating;
            if(_cursor.isNull(_cursorIndexOfRating)) {
              _tmpRating = null;
            } else {
              _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
            }
            _result.setRating(_tmpRating);
            _result.setLastUpdated(_cursor.getLong(_cursorIndexOfLastUpdated));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Release is tied to the callable's finalization for the same reason as in observeAll.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  @NonNull
  public LiveData<User> observeByName(final String userId) {
    // The query text is the same as in observeById; only the argument differs, and it is bound as
    // a string.
    final String _sql = "SELECT * FROM user WHERE user_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as SQL NULL; since user_id = NULL is never true, the LiveData then
    // emits only null.
    if(userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"user"}, false, new Callable<User>() {
      @Override
      @Nullable
      public User call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
          final int _cursorIndexOfBio = CursorUtil.getColumnIndexOrThrow(_cursor, "bio");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
          final int _cursorIndexOfFollowing = CursorUtil.getColumnIndexOrThrow(_cursor, "following");
          final int _cursorIndexOfFollowers = CursorUtil.getColumnIndexOrThrow(_cursor, "blocking");
          final int _cursorIndexOfFriends = CursorUtil.getColumnIndexOrThrow(_cursor, "followers_count");
          final int _cursorIndexOfSessions = CursorUtil.getColumnIndexOrThrow(_cursor, "following_count");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_count");
          final int _cursorIndexOfUploadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "time_created");
          final User _result;
          // Yields the first matching row, or null when none matches, as observeById does.
          if(_cursor.moveToFirst()) {
            _result = new User();
            _result.setIndex(_cursor.getInt(_cursorIndexOfIndex));
            _result.setUserId(_cursor.getInt(_cursorIndexOfUserId));
            if(_cursor.isNull(_cursorIndexOfFirstName)) {
              _result.setFirstName(null);
            } else {
              _result.setFirstName(_cursor.getString(_cursorIndexOfFirstName));
            }
            if(_cursor.isNull(_cursorIndexOfLastName)) {
              _result.setLastName(null);
            } else {
              _result.setLastName(_cursor.getString(_cursorIndexOfLastName));
            }
            if(_cursor.isNull(_cursorIndexOfPicture)) {
              _result.setPicture(null);
            } else {
              _result.setPicture(_cursor.getString(_cursorIndexOfPicture));
            }
            if(_cursor.isNull(_cursorIndexOfBio)) {
              _result.setBio(null);
            } else {
              _result.setBio(_cursor.getString(_cursorIndexOfBio));
            }
            _result.setAge(_cursor.getInt(_cursorIndexOfAge));
            if(_cursor.isNull(_cursorIndexOfFollowing)) {
              _result.setFollowing(null);
            } else {
              _result.setFollowing(_cursor.getInt(_cursorIndexOfFollowing));
            }
            if(_cursor.isNull(_cursorIndexOfFollowers)) {
              _result.setFollowers(null);
            } else {
              _result.setFollowers(_cursor.getInt(_cursorIndexOfFollowers));
            }
            if(_cursor.isNull(_cursorIndexOfFriends)) {
              _result.setFriends(null);
            } else {
              _result.setFriends(_cursor.getInt(_cursorIndexOfFriends));
            }
            if(_cursor.isNull(_cursorIndexOfSessions)) {
              _result.setSessions(null);
            } else {
              _result.setSessions(_cursor.getInt(_cursorIndexOfSessions));
            }
            if(_cursor.isNull(_cursorIndexOfLevel)) {
              _result.setLevel(null);
            } else {
              _result.setLevel(_cursor.getInt(_cursorIndexOfLevel));
            }
            _result.setUploadCount(_cursor.getInt(_cursorIndexOfUploadCount));
            final Double _tmpRating;
            if(_cursor.isNull(_cursorIndexOfRating)) {
              _tmpRating = null;
            } else {
              _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
            }
            _result.setRating(_tmpRating);
            _result.setLastUpdated(_cursor.getLong(_cursorIndexOfLastUpdated));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Keeps the bound statement alive across re-queries and returns it once the callable is
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns the shared immutable empty list from Collections; a caller that tries to add to it
   * gets an UnsupportedOperationException.
   */
  @NonNull
  public static List<Integer> getEmptyList() {
    return Collections.emptyList();
  }
}
