/*
 * Implements ChannelDao with Room over the survey_question table, storing a single PagedResponse
 * as one row. Its total goes to id, pageSize to type, cursor to question_text, and items to
 * choices as a JSON string. Inserts run through an insertion adapter, and clear and delete-by-id
 * run through shared prepared statements, each inside its own transaction. getChannels reads the
 * same columns back into a PagedResponse as LiveData that reloads whenever the table changes.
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

import app.data.JsonUtils;
import app.data.PagedResponse;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SurveyQuestionDaoImpl implements ChannelDao {
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so inserting a response whose total matches an existing id overwrites
  // that row rather than failing.
  private final EntityInsertionAdapter<PagedResponse> __insertionAdapterOfChannels;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public SurveyQuestionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannels = new EntityInsertionAdapter<PagedResponse>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `survey_question` (`id`,`type`,`question_text`,`choices`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, PagedResponse value) {
        // The bind indices follow the column order in createQuery, so total is stored as id and
        // pageSize as type. Changing either list on its own misaligns the values.
        stmt.bindLong(1, value.getTotal());
        stmt.bindLong(2, value.getPageSize());
        if (value.getCursor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCursor());
        }
        // Items are stored as text. When JsonUtils returns null, the column is set to SQL NULL
        // instead of a string.
        final String _tmp = JsonUtils.toJsonString(value.getItems());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    // SharedSQLiteStatement compiles the SQL once and lends the statement out. Every acquire must
    // be paired with a release, which the callers do in a finally block.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM survey_question";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM survey_question WHERE id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PagedResponse channels) {
    // Room's check that this blocking call is not made from inside a suspending transaction. The
    // insert and commit then happen in a single transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannels.insert(channels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired outside the transaction and released in the outer finally, so it
    // is returned to the pool even if beginTransaction or the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // Binds id to the single placeholder in "WHERE id=?". An id with no matching row deletes
    // nothing and does not raise an error.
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
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public LiveData<PagedResponse> getChannels() {
    // LIMIT 1 means only the first row the query returns is read, even if several rows exist.
    final String _sql = "SELECT * FROM survey_question LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room re-runs the callable each time the survey_question table is invalidated by a write. The
    // false flag means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"survey_question"}, false, new Callable<PagedResponse>() {
      @Override
      public PagedResponse call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCursor = CursorUtil.getColumnIndexOrThrow(_cursor, "question_text");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "choices");
          final PagedResponse _result;
          // An empty table produces null rather than an empty PagedResponse, so observers must
          // handle a null value.
          if (_cursor.moveToFirst()) {
            _result = new PagedResponse();
            final int _tmpTotal;
            _tmpTotal = _cursor.getInt(_cursorIndexOfTotal);
            _result.setTotal(_tmpTotal);
            final int _tmpPageSize;
            _tmpPageSize = _cursor.getInt(_cursorIndexOfPageSize);
            _result.setPageSize(_tmpPageSize);
            final String _tmpCursor;
            if (_cursor.isNull(_cursorIndexOfCursor)) {
              _tmpCursor = null;
            } else {
              _tmpCursor = _cursor.getString(_cursorIndexOfCursor);
            }
            _result.setCursor(_tmpCursor);
            final String _tmpItems;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmpItems = null;
            } else {
              _tmpItems = _cursor.getString(_cursorIndexOfItems);
            }
            // A NULL choices column is passed to parseJsonArray as null. Whatever that returns is
            // what setItems receives.
            _result.setItems(JsonUtils.parseJsonArray(_tmpItems));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query runs again on every invalidation, so it cannot be released after each run. It is
      // released only when this callable is garbage collected.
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
