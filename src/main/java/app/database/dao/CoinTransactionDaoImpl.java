package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.data.Counters;
import o1.B_2;
import o1.k_2;
import o1.s_2;
import o1.v_2;
import r1.b_2;
import t1.l_2;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps Counters onto `coin_transaction` by position: count is `id`, offset is `amount`, total is
 * `type`, title is `details` and limit is `timestamp`.
 */
public final class CoinTransactionDaoImpl extends CoinTransactionDao {
    private final s_2 __db;

    private final k_2<Counters> __insertionAdapterOfCounters;

    private final B_2 __preparedStmtOfDeleteAll;

    public CoinTransactionDaoImpl(final s_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfCounters = new k_2<Counters>(__db) {
            @Override
            protected String e() {
                // `id` is bound as given, without nullif. A count of 0 is therefore a real key,
                // and a second row with count 0 replaces the first.
                return "INSERT OR REPLACE INTO `coin_transaction` (`id`,`amount`,`type`,`details`,`timestamp`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void i(final l_2 statement, final Counters value) {
                statement.C0(1, value.getCount());
                statement.C0(2, value.getOffset());
                statement.C0(3, value.getTotal());
                if (value.getTitle() == null) {
                    statement.W0(4);
                } else {
                    statement.s0(4, value.getTitle());
                }
                statement.C0(5, value.getLimit());
            }
        };
        this.__preparedStmtOfDeleteAll = new B_2(__db) {
            @Override
            public String e() {
                // No WHERE clause, so this clears every transaction and resets the balance to
                // zero.
                final String query = "DELETE FROM coin_transaction";
                return query;
            }
        };
    }

    @Override
    public void deleteAll() {
        // The statement goes to h in the outer finally even if the delete throws. E is skipped
        // when w() throws.
        __db.d();
        final l_2 stmt = __preparedStmtOfDeleteAll.b();
        try {
            __db.e();
            try {
                stmt.w();
                __db.E();
            } finally {
                __db.i();
            }
        } finally {
            __preparedStmtOfDeleteAll.h(stmt);
        }
    }

    @Override
    public LiveData<Integer> getBalance() {
        // SUM over no rows is NULL, and COALESCE turns that into 0. Amounts 50 and -20 give 30.
        // The aggregate always yields exactly one row.
        final v_2 _statement = v_2.f("SELECT COALESCE(SUM(amount), 0) FROM coin_transaction", 0);
        return __db.m().e(new String[]{"coin_transaction"}, false, new Callable<Integer>() {
            @Override
            public Integer call() {
                final Cursor _cursor = b_2.b(__db, _statement, false, null);
                try {
                    final Integer _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        } else {
                            // The column is read with getInt, so the sum is handled as an int.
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
                _statement.v();
            }
        });
    }

    @Override
    public void insert(final Counters transaction) {
        __db.d();
        __db.e();
        try {
            __insertionAdapterOfCounters.k(transaction);
            __db.E();
        } finally {
            __db.i();
        }
    }

    @Override
    public void insertAll(final List<Counters> transactions) {
        __db.d();
        __db.e();
        try {
            __insertionAdapterOfCounters.j(transactions);
            __db.E();
        } finally {
            __db.i();
        }
    }

    public static List<Class<?>> emptyList() {
        return Collections.emptyList();
    }
}
