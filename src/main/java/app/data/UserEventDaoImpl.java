package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps UserEvent objects to rows of the user_event table. Both statement adapters are built once
 * here and reused for every call.
 */
public final class UserEventDaoImpl implements UserEventDao {
  private final o1.s_2 __db;

  private final o1.k_2 __insertionAdapterOfUserEvent;

  private final o1.j_2 __deletionAdapterOfUserEvent;

  public UserEventDaoImpl(o1.s_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEvent = new o1.k_2(__db) {
      @Override
      protected String e() {
        // With INSERT OR IGNORE, SQLite skips a row that would break a table constraint, without
        // an error, and leaves the stored row unchanged.
        return "INSERT OR IGNORE INTO `user_event` (`event_id`,`entity_id`,`entity_type`,`event_type`,`position`,`placement`,`timestamp`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void i(t1.l_2 stmt, Object value) {
        bind(stmt, (UserEvent) value);
      }

      protected void bind(t1.l_2 stmt, UserEvent value) {
        // Parameter numbers follow the column list in the INSERT, from 1 for event_id through 7
        // for timestamp.
        if (value.getEventId() == null) {
          stmt.W0(1);
        } else {
          stmt.s0(1, value.getEventId());
        }
        if (value.getEntityId() == null) {
          stmt.W0(2);
        } else {
          stmt.s0(2, value.getEntityId());
        }
        // These four values come from int getters, so these columns never take a null branch.
        stmt.C0(3, value.getEntityType());
        stmt.C0(4, value.getEventType());
        stmt.C0(5, value.getPosition());
        stmt.C0(6, value.getPlacement());
        // Timestamp is a boxed Long and may be null, so it is checked like the string columns.
        if (value.getTimestamp() == null) {
          stmt.W0(7);
        } else {
          stmt.C0(7, value.getTimestamp());
        }
      }
    };
    this.__deletionAdapterOfUserEvent = new o1.j_2(__db) {
      @Override
      protected String e() {
        // Rows are matched on event_id alone; the other fields of each passed event are not
        // compared.
        return "DELETE FROM `user_event` WHERE `event_id` = ?";
      }

      @Override
      protected void i(t1.l_2 stmt, Object value) {
        bind(stmt, (UserEvent) value);
      }

      protected void bind(t1.l_2 stmt, UserEvent value) {
        if (value.getEventId() == null) {
          stmt.W0(1);
        } else {
          stmt.s0(1, value.getEventId());
        }
      }
    };
  }

  /**
   * Collections.emptyList is immutable, so adding to the returned list throws
   * UnsupportedOperationException.
   */
  public static List emptyList() {
    return Collections.emptyList();
  }

  @Override
  public void deleteAll(List<UserEvent> events) {
    // The whole list goes through one call inside the try. The call in finally runs whether or not
    // that call throws.
    __db.d();
    __db.e();
    try {
      __deletionAdapterOfUserEvent.k(events);
      __db.E();
    } finally {
      __db.i();
    }
  }

  @Override
  public List<UserEvent> getAll() {
    final String _sql = "SELECT * FROM user_event";
    final o1.v_2 _statement = o1.v_2.f(_sql, 0);
    __db.d();
    final Cursor _cursor = r1.b_2.b(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so row mapping does not
      // depend on the order in which SELECT * returns columns.
      final int _cursorIndexOfEventId = r1.a_2.e(_cursor, "event_id");
      final int _cursorIndexOfEntityId = r1.a_2.e(_cursor, "entity_id");
      final int _cursorIndexOfEntityType = r1.a_2.e(_cursor, "entity_type");
      final int _cursorIndexOfEventType = r1.a_2.e(_cursor, "event_type");
      final int _cursorIndexOfPosition = r1.a_2.e(_cursor, "position");
      final int _cursorIndexOfPlacement = r1.a_2.e(_cursor, "placement");
      final int _cursorIndexOfTimestamp = r1.a_2.e(_cursor, "timestamp");
      // Sized to the row count, so the list does not regrow while filling.
      final List<UserEvent> _result = new ArrayList<UserEvent>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserEvent _item;
        _item = new UserEvent();
        final String _tmpEventId;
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
        // The int columns get no null check, because UserEvent keeps them as primitives.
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
      // The cursor is closed on every path, including when mapping a row throws.
      _cursor.close();
      _statement.v();
    }
  }

  @Override
  public UserEvent findById(String eventId) {
    final String _sql = "SELECT * FROM user_event WHERE user_event.event_id = ?";
    final int _argCount = 1;
    final o1.v_2 _statement = o1.v_2.f(_sql, _argCount);
    int _argIndex = 1;
    if (eventId == null) {
      _statement.W0(_argIndex);
    } else {
      _statement.s0(_argIndex, eventId);
    }
    __db.d();
    final Cursor _cursor = r1.b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEventId = r1.a_2.e(_cursor, "event_id");
      final int _cursorIndexOfEntityId = r1.a_2.e(_cursor, "entity_id");
      final int _cursorIndexOfEntityType = r1.a_2.e(_cursor, "entity_type");
      final int _cursorIndexOfEventType = r1.a_2.e(_cursor, "event_type");
      final int _cursorIndexOfPosition = r1.a_2.e(_cursor, "position");
      final int _cursorIndexOfPlacement = r1.a_2.e(_cursor, "placement");
      final int _cursorIndexOfTimestamp = r1.a_2.e(_cursor, "timestamp");
      final UserEvent _result;
      // Only the first row is read. With no row, the method returns null.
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
      _statement.v();
    }
  }

  @Override
  public void insert(UserEvent event) {
    // Same order as deleteAll: the call in finally runs even when the insert throws.
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfUserEvent.k(event);
      __db.E();
    } finally {
      __db.i();
    }
  }
}
