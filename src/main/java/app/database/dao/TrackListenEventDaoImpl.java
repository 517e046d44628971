/*
 * Implements TrackListenEventDao with Room over the track_listen_event table, reusing PageRequest
 * as the row type. The mapping is offset to track_id, limit to is_continue_listening, status to
 * id, version to state, createdAt to time_spent, updatedAt to position, message to activity,
 * retryCount to is_uploaded, and startedAt to timestamp. Write methods bind arguments to shared
 * prepared statements and run each one in its own transaction. One-shot reads release their query
 * in a finally block. The recent-plays query is returned as LiveData that re-runs whenever any of
 * its four joined tables changes.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.PageRequest;
import app.data.SyncJob;
import app.data.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackListenEventDaoImpl implements TrackListenEventDao {
  private final RoomDatabase __db;

  // Uses INSERT OR ABORT, so a row that breaks a table constraint makes the insert fail instead of
  // replacing the existing row.
  private final EntityInsertionAdapter<PageRequest> __insertionAdapterOfPageRequest;

  private final SharedSQLiteStatement __preparedStmtOfUpdateListenProgress;

  private final SharedSQLiteStatement __preparedStmtOfUpdateListenProgress_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTimeSpent;

  private final SharedSQLiteStatement __preparedStmtOfMarkPlaying;

  private final SharedSQLiteStatement __preparedStmtOfResetStates;

  private final SharedSQLiteStatement __preparedStmtOfMarkUploaded;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStale;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByTrack;

  public TrackListenEventDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPageRequest = new EntityInsertionAdapter<PageRequest>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) writes NULL into id when status is 0. For example, status 0 is stored as
        // NULL, while status 7 is stored as 7.
        return "INSERT OR ABORT INTO `track_listen_event` (`track_id`,`is_continue_listening`,`id`,`state`,`time_spent`,`position`,`activity`,`is_uploaded`,`timestamp`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, PageRequest value) {
        stmt.bindLong(1, value.getOffset());
        stmt.bindLong(2, value.getLimit());
        stmt.bindLong(3, value.getStatus());
        stmt.bindLong(4, value.getVersion());
        stmt.bindLong(5, value.getCreatedAt());
        stmt.bindLong(6, value.getUpdatedAt());
        if (value.getMessage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMessage());
        }
        stmt.bindLong(8, value.getRetryCount());
        if (value.getStartedAt() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getStartedAt());
        }
      }
    };
    // The placeholders in order are position, time_spent increment, timestamp, activity and
    // track_id. Each update also sets is_uploaded back to 0, which makes the row visible to
    // getPendingUploads again.
    this.__preparedStmtOfUpdateListenProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE track_listen_event set position = ?, time_spent = time_spent + ?, is_uploaded = 0, timestamp = ?, activity = ? WHERE track_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateListenProgress_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE track_listen_event set time_spent = time_spent + ?, is_uploaded = 0, timestamp = ?, activity = ? WHERE track_id = ?";
        return _query;
      }
    };
    // Same as the listen-progress update, but leaves position and activity unchanged.
    this.__preparedStmtOfUpdateTimeSpent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE track_listen_event set time_spent = time_spent + ?, is_uploaded = 0, timestamp = ? WHERE track_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkPlaying = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE track_listen_event SET state = 1 WHERE track_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetStates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE track_listen_event SET state = 0";
        return _query;
      }
    };
    this.__preparedStmtOfMarkUploaded = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE track_listen_event SET is_uploaded = 1 WHERE id=? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStale = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM track_listen_event WHERE time_spent = ? OR is_uploaded = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByTrack = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM track_listen_event WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void upsert(final PageRequest pageRequest) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPageRequest.insert(pageRequest);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateListenProgress(final int input, final long path, final long timestamp,
      final Long id, final String activity) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateListenProgress.acquire();
    int _argIndex = 1;
    // Argument roles follow the placeholder order rather than the parameter names. path becomes
    // position, and timestamp is added to time_spent. For example, a stored time_spent of 1000
    // with timestamp 500 becomes 1500.
    _stmt.bindLong(_argIndex, path);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 3;
    // The boxed id is written to the timestamp column, and null stores SQL NULL there.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, id);
    }
    _argIndex = 4;
    if (activity == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, activity);
    }
    _argIndex = 5;
    // input selects the rows by track_id. Every row for that track is updated, not only the first.
    _stmt.bindLong(_argIndex, input);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateListenProgress.release(_stmt);
    }
  }

  @Override
  public void updateTimeSpent(final int trackId, final long id, final Long activity) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTimeSpent.acquire();
    int _argIndex = 1;
    // id is the amount added to time_spent. The boxed activity becomes the new timestamp, and null
    // stores NULL.
    _stmt.bindLong(_argIndex, id);
    _argIndex = 2;
    if (activity == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, activity);
    }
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
      __preparedStmtOfUpdateTimeSpent.release(_stmt);
    }
  }

  @Override
  public void markPlaying(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkPlaying.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfMarkPlaying.release(_stmt);
    }
  }

  @Override
  public void resetStates() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetStates.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfResetStates.release(_stmt);
    }
  }

  @Override
  public void markUploaded(final int groupId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkUploaded.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, groupId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfMarkUploaded.release(_stmt);
    }
  }

  @Override
  public void deleteStale(final int isUploaded, final int timeSpent) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStale.acquire();
    int _argIndex = 1;
    // timeSpent is bound first and isUploaded second, following the SQL placeholder order rather
    // than the parameter order. For example, deleteStale(1, 0) removes rows with time_spent 0 as
    // well as rows already uploaded.
    _stmt.bindLong(_argIndex, timeSpent);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, isUploaded);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteStale.release(_stmt);
    }
  }

  @Override
  public void deleteByTrack(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTrack.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByTrack.release(_stmt);
    }
  }

  @Override
  public List getPendingUploads() {
    final String _sql = "SELECT * from track_listen_event WHERE state = 0 AND is_uploaded = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so this works whatever column order the table has. A
      // missing column throws instead of returning a default.
      final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "track_id");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "is_continue_listening");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfTimeSpent = CursorUtil.getColumnIndexOrThrow(_cursor, "time_spent");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "activity");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PageRequest _item;
        _item = new PageRequest();
        final int _tmpOffset;
        _tmpOffset = _cursor.getInt(_cursorIndexOfTrackId);
        _item.setOffset(_tmpOffset);
        final int _tmpLimit;
        _tmpLimit = _cursor.getInt(_cursorIndexOfOffset);
        _item.setLimit(_tmpLimit);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setStatus(_tmpId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.setVersion(_tmpState);
        final long _tmpTimeSpent;
        _tmpTimeSpent = _cursor.getLong(_cursorIndexOfTimeSpent);
        _item.setCreatedAt(_tmpTimeSpent);
        final long _tmpPosition;
        _tmpPosition = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setUpdatedAt(_tmpPosition);
        final String _tmpActivity;
        if (_cursor.isNull(_cursorIndexOfActivity)) {
          _tmpActivity = null;
        } else {
          _tmpActivity = _cursor.getString(_cursorIndexOfActivity);
        }
        _item.setMessage(_tmpActivity);
        final int _tmpUploaded;
        _tmpUploaded = _cursor.getInt(_cursorIndexOfUploaded);
        _item.setRetryCount(_tmpUploaded);
        final Long _tmpTimestamp;
        // timestamp can be NULL, which arrives here as a null startedAt. The other numeric columns
        // are read with getInt or getLong directly.
        if (_cursor.isNull(_cursorIndexOfId_1)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfId_1);
        }
        _item.setStartedAt(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // This is a one-shot query, so the statement is released together with the cursor once the
      // list is built.
      _statement.release();
    }
  }

  @Override
  public int getTimeSpent(final int input) {
    final String _sql = "SELECT time_spent FROM track_listen_event WHERE track_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, input);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
      _statement.release();
    }
  }

  @Override
  public boolean existsForTrack(final int id) {
    // An aggregate always yields exactly one row, so the answer comes from the 0 or 1 that the
    // comparison produces. The else branch only runs if no row comes back.
    final String _sql = "SELECT count(1) > 0 from track_listen_event WHERE track_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData observeRecentChannelPlays() {
    // Joins each event to its track, channel and playlist entry, and keeps channels with original
    // = 1 that are not removed from history. Because the filter tests channel columns, events with
    // no matching channel drop out even though the joins are LEFT. An event qualifies if it is
    // continue-listening or has time_spent of at least 60000. The subquery keeps, for each
    // channel, only the event at the latest qualifying timestamp across that channel's tracks.
    // Results are grouped to one row per channel, newest first, capped at 10.
    final String _sql = "SELECT track_listen_event_1.track_id as track_id, track.channel_id as channel_id, channel.img_url as img_url, track_listen_event_1.position as position, track.object_metadata as object_metadata, playlist.state as play_state, track.title as track_title, track.flags as flags FROM track_listen_event as track_listen_event_1 LEFT OUTER JOIN track ON track_listen_event_1.track_id = track.track_id LEFT OUTER JOIN channel ON track.channel_id = channel.channel_id LEFT OUTER JOIN playlist ON playlist.track_id = track_listen_event_1.track_id WHERE channel.original = 1 AND channel.is_removed_from_history = 0 AND (track_listen_event_1.is_continue_listening = 1 OR track_listen_event_1.time_spent >= 60000 ) AND track_listen_event_1.timestamp  IN (SELECT MAX(timestamp) FROM track_listen_event AS track_listen_event_2 LEFT OUTER JOIN track AS track_2 ON track_2.track_id = track_listen_event_2.track_id WHERE track_2.channel_id = channel.channel_id AND (track_listen_event_2.is_continue_listening = 1 OR track_listen_event_2.time_spent >= 60000 )) GROUP BY channel.channel_id ORDER BY track_listen_event_1.timestamp DESC LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes all four joined tables, so a write to any of them re-runs the query and emits a
    // fresh list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"track_listen_event","track","channel","playlist"}, false, new Callable<List<SyncJob>>() {
      @Override
      public List<SyncJob> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<SyncJob> _result = new ArrayList<SyncJob>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SyncJob _item;
            _item = new SyncJob();
            final int _tmpSequence;
            // Columns are read by position, so this mapping depends on the SELECT order. track_id
            // goes to sequence, channel_id to title, img_url to subtitle, and position to
            // priority.
            _tmpSequence = _cursor.getInt(0);
            _item.setSequence(_tmpSequence);
            final String _tmpTitle;
            if (_cursor.isNull(1)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(1);
            }
            _item.setTitle(_tmpTitle);
            final String _tmpDescription;
            if (_cursor.isNull(2)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(2);
            }
            _item.setSubtitle(_tmpDescription);
            final int _tmpPriority;
            _tmpPriority = _cursor.getInt(3);
            _item.setPriority(_tmpPriority);
            final String _tmp;
            if (_cursor.isNull(4)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(4);
            }
            // object_metadata is parsed as a JSON object, play_state goes to retryCount,
            // track_title to token, and flags to size. A track with no playlist row gives a NULL
            // play_state.
            _item.setPayload(Converters.parseJsonObject(_tmp));
            final int _tmpRetryCount;
            _tmpRetryCount = _cursor.getInt(5);
            _item.setRetryCount(_tmpRetryCount);
            final String _tmpToken;
            if (_cursor.isNull(6)) {
              _tmpToken = null;
            } else {
              _tmpToken = _cursor.getString(6);
            }
            _item.setToken(_tmpToken);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(7);
            _item.setSize(_tmpSize);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is re-run on each invalidation, so it is released only when this callable is
      // garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the shared immutable empty list from Collections; adding to it throws
  // UnsupportedOperationException.
  public static List emptyList() {
      return Collections.emptyList();
  }
}
