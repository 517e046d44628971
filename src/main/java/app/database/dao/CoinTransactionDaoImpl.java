/*
 * Implementation of CoinTransactionDao over the `coin_transaction` table, storing Counters
 * records. Inserts and the delete run in transactions on the shared RoomDatabase, using a reusable
 * insert adapter and a shared DELETE statement. getBalance returns LiveData that the invalidation
 * tracker computes again whenever the table changes.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.data.Counters;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class CoinTransactionDaoImpl extends CoinTransactionDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<Counters> __insertionAdapterOfCounters;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public CoinTransactionDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCounters = new EntityInsertionAdapter<Counters>(__db) {
            @Override
            protected String createQuery() {
                // `id` is bound as given, with no nullif, so a Counters whose getCount() is 0
                // writes id 0. INSERT OR REPLACE then overwrites any existing row whose key
                // clashes.
                return "INSERT OR REPLACE INTO `coin_transaction` (`id`,`amount`,`type`,`details`,`timestamp`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final Counters value) {
                // Bind positions follow the column list: id from getCount, amount from getOffset,
                // type from getTotal, details from getTitle, timestamp from getLimit.
                statement.bindLong(1, value.getCount());
                statement.bindLong(2, value.getOffset());
                statement.bindLong(3, value.getTotal());
                if (value.getTitle() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getTitle());
                }
                statement.bindLong(5, value.getLimit());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM coin_transaction";
                return query;
            }
        };
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Released in the outer finally so the shared statement returns to the pool even if the
        // delete fails.
        final SupportSQLiteStatement stmt = __preparedStmtOfDeleteAll.acquire();
        try {
            __db.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                // Reached only if the delete succeeds; a throw skips it, so endTransaction rolls
                // the delete back.
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAll.release(stmt);
        }
    }

    @Override
    public LiveData<Integer> getBalance() {
        // SUM over no rows is NULL, so COALESCE makes an empty table report 0; with amounts 50 and
        // -20 the balance is 30.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COALESCE(SUM(amount), 0) FROM coin_transaction", 0);
        // Runs again on every change to `coin_transaction`, so the LiveData follows each insert or
        // delete.
        return __db.getInvalidationTracker().createLiveData(new String[]{"coin_transaction"}, false, new Callable<Integer>() {
            @Override
            public Integer call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final Integer _result;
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
                // Released at garbage collection because every new run reuses this statement.
                _statement.release();
            }
        });
    }

    @Override
    public void insert(final Counters transaction) {
        __db.assertNotSuspendingTransaction();
        // Even a single insert uses a transaction, so a failed bind or write leaves nothing
        // committed.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCounters.insert(transaction);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(final List<Counters> transactions) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All rows commit together or not at all; an empty list commits nothing.
            __insertionAdapterOfCounters.insert(transactions);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the shared immutable empty list from Collections.
     */
    public static List<Class<?>> emptyList() {
        return Collections.emptyList();
    }
}
