/*
 * Data access for the `category` table, turning each row into a Badge and each Badge into a row.
 * Writes go through a reusable insert adapter and a shared DELETE statement, each wrapped in a
 * transaction on the shared RoomDatabase. Reads return LiveData built by the database's
 * invalidation tracker, which runs the query again whenever `category` changes and posts the new
 * list. Both read methods pair columns with Badge fields in the same way the insert adapter binds
 * them, so a Badge written and read back keeps its values.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.data.Badge;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class CategoryDaoImpl implements AiCharacterDao {
    /**
     * Database that every statement, transaction and invalidation tracker in this class goes
     * through; it is set once in the constructor.
     */
    private final RoomDatabase __db;

    /**
     * Compiled once per instance and reused for every insertAll call; its SQL and bind order are
     * defined in the constructor.
     */
    private final EntityInsertionAdapter<Badge> __insertionAdapterOfBadge;

    /**
     * One shared DELETE statement; deleteAll acquires it and must release it afterwards so that
     * later calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public CategoryDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        // The adapter builds its statement from createQuery and fills it through bind for each
        // Badge passed to insert.
        this.__insertionAdapterOfBadge = new EntityInsertionAdapter<Badge>(__db) {
            @Override
            protected String createQuery() {
                // INSERT OR REPLACE makes a row whose key clashes with an existing row replace
                // that row instead of failing. nullif turns a bound 0 into NULL, so a Badge whose
                // getWidth() is 0 writes NULL into `_id`, while a width of 7 writes 7.
                return "INSERT OR REPLACE INTO `category` (`_id`,`category_id`,`category_name`,`img_url`,`icon_url`,`description`,`client_flags`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final Badge value) {
                // Placeholders are bound by position and must follow the column order in
                // createQuery: 1 `_id` from getWidth, 2 `category_id` from getHeight, then the
                // four text columns in order, then 7 `client_flags` from getOrder.
                statement.bindLong(1, value.getWidth());
                statement.bindLong(2, value.getHeight());
                // Null text fields are bound as SQL NULL explicitly, since bindString does not
                // accept null.
                if (value.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTitle());
                }
                if (value.getSubtitle() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getSubtitle());
                }
                if (value.getIcon() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getIcon());
                }
                if (value.getColor() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getColor());
                }
                // client_flags is bound from getOrder; this is the value observeByCharacterId
                // later tests with a bitwise AND.
                statement.bindLong(7, value.getOrder());
            }
        };
        // Shared between calls; the statement has no parameters, so the same compiled DELETE
        // serves every deleteAll.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM category";
                return query;
            }
        };
    }

    @Override
    public void deleteAll() {
        // Room check that this blocking call is not made from inside a suspending transaction; it
        // fails fast instead of running there.
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in the outer finally, so the statement goes
        // back to the pool even when beginTransaction or the delete throws.
        final SupportSQLiteStatement stmt = __preparedStmtOfDeleteAll.acquire();
        try {
            __db.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                // Placed after stmt.executeUpdateDelete(), so it is skipped when the delete throws.
                __db.setTransactionSuccessful();
            } finally {
                // Commits only if setTransactionSuccessful ran; otherwise the delete is rolled
                // back.
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAll.release(stmt);
        }
    }

    @Override
    public void insertAll(final List<Badge> categories) {
        // Same suspending-transaction guard as deleteAll.
        __db.assertNotSuspendingTransaction();
        // The whole list is inserted in one transaction: if any row fails, endTransaction rolls
        // back the rows already written, so a failure leaves none of the batch behind. An empty
        // list commits an empty transaction.
        __db.beginTransaction();
        try {
            __insertionAdapterOfBadge.insert(categories);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<Badge>> observeByCharacterId(int groupFlags) {
        // The query is acquired once per call to this method and reused each time the LiveData
        // runs it again; it is released only in finalize below. The filter keeps rows that share
        // at least one set bit with groupFlags: client_flags 6 (binary 110) with groupFlags 2
        // gives 2 > 0 and matches, with groupFlags 1 gives 0 and does not, and groupFlags 0
        // matches no row.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM category where (client_flags & ?) > 0", 1);
        _statement.bindLong(1, groupFlags);
        // The LiveData watches only the `category` table; any write to it makes Room run call()
        // again and post a fresh list. The false argument means the query is not wrapped in a
        // transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"category"}, false, new Callable<List<Badge>>() {
            @Override
            public List<Badge> call() {
                // Runs on Room's background executor rather than the caller's thread; the cursor
                // is read directly rather than copied, and no cancellation signal is passed.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Indexes are looked up by column name once per run, before the loop, so the
                    // column order in the table does not matter; a missing column throws. The
                    // pairing is `_id` into setWidth, `category_id` into setHeight, and so on down
                    // to `client_flags` into setOrder, matching the insert adapter.
                    final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
                    final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
                    final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
                    // Pre-sized to the row count; an empty table yields an empty list, not null.
                    final List<Badge> _result = new ArrayList<Badge>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Badge _item;
                        _item = new Badge();
                        final int _tmpWidth;
                        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                        _item.setWidth(_tmpWidth);
                        final int _tmpHeight;
                        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                        _item.setHeight(_tmpHeight);
                        final String _tmpTitle;
                        // Each nullable text column is checked with isNull so that SQL NULL
                        // becomes a null field; the integer columns are read without such a check.
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        _item.setTitle(_tmpTitle);
                        final String _tmpSubtitle;
                        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
                            _tmpSubtitle = null;
                        } else {
                            _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
                        }
                        _item.setSubtitle(_tmpSubtitle);
                        final String _tmpIcon;
                        if (_cursor.isNull(_cursorIndexOfIcon)) {
                            _tmpIcon = null;
                        } else {
                            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        }
                        _item.setIcon(_tmpIcon);
                        final String _tmpColor;
                        if (_cursor.isNull(_cursorIndexOfColor)) {
                            _tmpColor = null;
                        } else {
                            _tmpColor = _cursor.getString(_cursorIndexOfColor);
                        }
                        _item.setColor(_tmpColor);
                        final int _tmpOrder;
                        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                        _item.setOrder(_tmpOrder);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is freed even when a column lookup or setter
                    // throws.
                    _cursor.close();
                }
            }

            // The query is released on garbage collection rather than after call(), because call()
            // runs again on every table change and needs the same bound statement each time.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<List<Badge>> observeAll() {
        // Same reading logic as observeByCharacterId, but with no filter and no arguments, so
        // every category row is returned in whatever order SQLite yields without an ORDER BY.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM category", 0);
        // Watches `category` in the same way, so any insert or delete there refreshes this list
        // too.
        return __db.getInvalidationTracker().createLiveData(new String[]{"category"}, false, new Callable<List<Badge>>() {
            @Override
            public List<Badge> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
                    final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "img_url");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
                    final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "client_flags");
                    final List<Badge> _result = new ArrayList<Badge>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Badge _item;
                        _item = new Badge();
                        final int _tmpWidth;
                        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                        _item.setWidth(_tmpWidth);
                        final int _tmpHeight;
                        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                        _item.setHeight(_tmpHeight);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        _item.setTitle(_tmpTitle);
                        final String _tmpSubtitle;
                        if (_cursor.isNull(_cursorIndexOfSubtitle)) {
                            _tmpSubtitle = null;
                        } else {
                            _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
                        }
                        _item.setSubtitle(_tmpSubtitle);
                        final String _tmpIcon;
                        if (_cursor.isNull(_cursorIndexOfIcon)) {
                            _tmpIcon = null;
                        } else {
                            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        }
                        _item.setIcon(_tmpIcon);
                        final String _tmpColor;
                        if (_cursor.isNull(_cursorIndexOfColor)) {
                            _tmpColor = null;
                        } else {
                            _tmpColor = _cursor.getString(_cursorIndexOfColor);
                        }
                        _item.setColor(_tmpColor);
                        final int _tmpOrder;
                        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                        _item.setOrder(_tmpOrder);
                        _result.add(_item);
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

    /**
     * Returns the shared immutable empty list from Collections; adding to it throws
     * UnsupportedOperationException.
     */
    public static List<Class<?>> emptyList() {
        return Collections.emptyList();
    }
}
