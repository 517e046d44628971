/*
 * Room implementation of PlaylistDao. Three shared statements for update and delete are compiled
 * once and reused. Each write binds its arguments, runs in its own transaction and releases the
 * statement in a finally block. getStateForChannel joins playlist to track and returns LiveData
 * that runs the query again when either table changes.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlaylistDaoImpl implements PlaylistDao {
  private final RoomDatabase database;

  private final SharedSQLiteStatement __preparedStmtOfUpdateState;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReaction;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PlaylistDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // One statement sets the matching rows and clears all others. For example, track id 7 with
        // state 2 leaves rows whose track_id is 7 at 2 and resets every other row's state to 0.
        final String _query = "UPDATE playlist SET state = CASE WHEN track_id = ? THEN ? ELSE 0 END";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReaction = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE playlist SET reaction_type = ? WHERE track_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM playlist";
        return _query;
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void updateState(final int id, final int status) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateState.acquire();
    // The first placeholder is the track_id tested in CASE and the second is the new state, which
    // matches the parameter order.
    _stmt.bindLong(1, id);
    _stmt.bindLong(2, status);
    try {
      this.database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      }
    } finally {
      this.__preparedStmtOfUpdateState.release(_stmt);
    }
  }

  @Override
  public void updateReaction(final int id, final int reactionType) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdateReaction.acquire();
    // The placeholders run reaction_type then track_id, so the bind order is the reverse of the
    // parameter order.
    _stmt.bindLong(1, reactionType);
    _stmt.bindLong(2, id);
    try {
      this.database.beginTransaction();
      try {
        // Changes every row whose track_id matches, and none if no row matches.
        _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      }
    } finally {
      this.__preparedStmtOfUpdateReaction.release(_stmt);
    }
  }

  @Override
  public LiveData<Integer> getStateForChannel(final String channelId) {
    // Only states 1 and 2 count. With no ORDER BY, if several rows match, the row returned first
    // is not defined.
    final String _sql = "SELECT playlist.state FROM playlist JOIN track ON track.track_id = playlist.track_id WHERE track.channel_id = ? AND (playlist.state = 2  OR playlist.state = 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null channelId binds NULL. Since channel_id = NULL is never true in SQL, the result is
    // then null.
    if (channelId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, channelId);
    }
    // Both sides of the join are observed, so a change to playlist or track runs the query again.
    return this.database.getInvalidationTracker().createLiveData(new String[]{"playlist","track"}, false, new Callable<Integer>() {
      @Override
      public Integer call() {
        final Cursor _cursor = DBUtil.query(PlaylistDaoImpl.this.database, _statement, false, null);
        try {
          final Integer _result;
          // No matching row and a NULL state both give null, so observers cannot tell the two
          // cases apart.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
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
        _statement.release();
      }
    });
  }

  @Override
  public void deleteAll() {
    // Clears every playlist row in one transaction, using the same acquire and release pattern as
    // the updates.
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
    try {
      this.database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        this.database.setTransactionSuccessful();
      } finally {
        this.database.endTransaction();
      }
    } finally {
      this.__preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
