/*
 * Implements UserEventDao on a Room database against the user_event table. The constructor builds
 * one statement adapter for inserts and one for deletes by event_id. insert and deleteAll run
 * these adapters inside a transaction, while getAll and findById run SELECT queries and copy each
 * row column by column into a new UserEvent. Column names in the SQL must match those read from
 * the cursor; a missing column throws when its index is looked up.
 */
package app.data;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UserEventDaoImpl implements UserEventDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUserEvent;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUserEvent;

  public UserEventDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds a UserEvent's seven values to the ? slots in the same order as the column list, so
    // changing one list means changing the other.
    this.__insertionAdapterOfUserEvent = new EntityInsertionAdapter(__db) {
      @Override
      protected String createQuery() {
        // OR IGNORE makes SQLite skip a row that conflicts with a constraint such as a primary
        // key, so inserting an existing key keeps the old row and raises no error.
        return "INSERT OR IGNORE INTO `user_event` (`event_id`,`entity_id`,`entity_type`,`event_type`,`position`,`placement`,`timestamp`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Object value) {
        // Room hands the entity over as Object; the cast routes it to the typed overload below.
        bind(stmt, (UserEvent) value);
      }

      protected void bind(SupportSQLiteStatement stmt, UserEvent value) {
        // Strings are checked for null and bound as SQL NULL rather than passed to bindString.
        if (value.getEventId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEventId());
        }
        if (value.getEntityId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEntityId());
        }
        stmt.bindLong(3, value.getEntityType());
        stmt.bindLong(4, value.getEventType());
        stmt.bindLong(5, value.getPosition());
        stmt.bindLong(6, value.getPlacement());
        // The boxed timestamp is the only numeric value that can be null, so it alone gets a NULL
        // branch.
        if (value.getTimestamp() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getTimestamp());
        }
      }
    };
    this.__deletionAdapterOfUserEvent = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      protected String createQuery() {
        // Rows are matched only by event_id. A null event id binds NULL, and because NULL = NULL
        // is not true in SQL, such an event deletes nothing.
        return "DELETE FROM `user_event` WHERE `event_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Object value) {
        bind(stmt, (UserEvent) value);
      }

      protected void bind(SupportSQLiteStatement stmt, UserEvent value) {
        if (value.getEventId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getEventId());
        }
      }
    };
  }

  public static List emptyList() {
    return Collections.emptyList();
  }

  @Override
  public void deleteAll(List<UserEvent> events) {
    // A Room check run before blocking database work; it throws when the current thread is inside
    // a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each event in the list. Because the whole batch runs in one transaction, a failure
      // part-way through rolls back the deletions already made.
      __deletionAdapterOfUserEvent.handleMultiple(events);
      // Marks the transaction for commit; endTransaction in the finally block commits only if this
      // line was reached, and otherwise rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UserEvent> getAll() {
    final String _sql = "SELECT * FROM user_event";
    // Takes a pooled query object with zero bound arguments; the finally block releases it back to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread; the finally block closes the cursor even when reading
    // a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name instead of being assumed from SELECT *, so the
      // table's column order does not matter.
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_id");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_type");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfPlacement = CursorUtil.getColumnIndexOrThrow(_cursor, "placement");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // Sized to the row count up front; an empty table gives an empty list, never null.
      final List<UserEvent> _result = new ArrayList<UserEvent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserEvent _item;
        _item = new UserEvent();
        final String _tmpEventId;
        // Text columns read as null when they hold NULL, so a missing id survives the round trip.
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _item.setEventId(_tmpEventId);
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        _item.setEntityId(_tmpEntityId);
        final int _tmpEntityType;
        _tmpEntityType = _cursor.getInt(_cursorIndexOfEntityType);
        _item.setEntityType(_tmpEntityType);
        final int _tmpEventType;
        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
        _item.setEventType(_tmpEventType);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _item.setPosition(_tmpPosition);
        final int _tmpPlacement;
        _tmpPlacement = _cursor.getInt(_cursorIndexOfPlacement);
        _item.setPlacement(_tmpPlacement);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserEvent findById(String eventId) {
    final String _sql = "SELECT * FROM user_event WHERE user_event.event_id = ?";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row under =, so findById(null) returns null.
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfEntityId = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_id");
      final int _cursorIndexOfEntityType = CursorUtil.getColumnIndexOrThrow(_cursor, "entity_type");
      final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfPlacement = CursorUtil.getColumnIndexOrThrow(_cursor, "placement");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final UserEvent _result;
      // moveToFirst is false when no row matched, which gives null; any matching rows after the
      // first are ignored.
      if (_cursor.moveToFirst()) {
        _result = new UserEvent();
        final String _tmpEventId;
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _tmpEventId = null;
        } else {
          _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
        }
        _result.setEventId(_tmpEventId);
        final String _tmpEntityId;
        if (_cursor.isNull(_cursorIndexOfEntityId)) {
          _tmpEntityId = null;
        } else {
          _tmpEntityId = _cursor.getString(_cursorIndexOfEntityId);
        }
        _result.setEntityId(_tmpEntityId);
        final int _tmpEntityType;
        _tmpEntityType = _cursor.getInt(_cursorIndexOfEntityType);
        _result.setEntityType(_tmpEntityType);
        final int _tmpEventType;
        _tmpEventType = _cursor.getInt(_cursorIndexOfEventType);
        _result.setEventType(_tmpEventType);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _result.setPosition(_tmpPosition);
        final int _tmpPlacement;
        _tmpPlacement = _cursor.getInt(_cursorIndexOfPlacement);
        _result.setPlacement(_tmpPlacement);
        final Long _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _result.setTimestamp(_tmpTimestamp);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(UserEvent event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single insert also runs in a transaction, so the write commits only after
      // setTransactionSuccessful.
      __insertionAdapterOfUserEvent.insert(event);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
