/*
 * Room implementation of PurchasePackageDao over purchase_package. Writes use an insert-or-replace
 * adapter, or a delete built on each call for a given list of types, and each write runs in one
 * transaction. Reads come in three forms that share one column mapping: a Single for one plan that
 * fails when no row matches, LiveData for one plan that emits null instead, and LiveData of all
 * rows. UsageStats setters are named differently from the columns, and the insert binding and
 * every read use the same pairing.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.UsageStats;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchasePackageDaoImpl implements PurchasePackageDao {
  private final RoomDatabase database;

  // Binds one UsageStats per row into the INSERT OR REPLACE statement below.
  private final EntityInsertionAdapter __insertionAdapterOfPurchasePackage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PurchasePackageDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.__insertionAdapterOfPurchasePackage = new EntityInsertionAdapter<UsageStats>(database) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) stores NULL for an id of 0. For example, start 0 binds NULL and start 5
        // binds 5. Under OR REPLACE, a row whose key conflicts with an existing row replaces that
        // row.
        return "INSERT OR REPLACE INTO `purchase_package` (`id`,`plan_id`,`coins`,`days`,`type`,`google_sku_id`,`price_in_micros`,`price_with_currency`,`icon_url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, UsageStats value) {
        // The bind order follows the column list: start to id, end to plan_id, count to coins,
        // total to days, length to type.
        statement.bindLong(1, value.getStart());
        statement.bindLong(2, value.getEnd());
        statement.bindLong(3, value.getCount());
        statement.bindLong(4, value.getTotal());
        statement.bindLong(5, value.getLength());
        // google_sku_id comes from label and may be NULL.
        if (value.getLabel() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getLabel());
        }
        // price_in_micros comes from getLevel. price_with_currency comes from title and icon_url
        // from summary below.
        statement.bindLong(7, value.getLevel());
        if (value.getTitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getTitle());
        }
        if (value.getSummary() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getSummary());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchase_package";
        return _query;
      }
    };
  }

  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Single getPackageForPlan(final int planId) {
    // The plan id is bound once here, so every subscription to the Single runs the same plan_id
    // query again.
    final String _sql = "SELECT * FROM purchase_package WHERE plan_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, planId);
    // RxRoom.createSingle runs the Callable when the Single is subscribed, not when this method
    // returns.
    return RxRoom.createSingle(new Callable<UsageStats>() {
      @Override
      public UsageStats call() {
        final Cursor _cursor = DBUtil.query(PurchasePackageDaoImpl.this.database, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails the query if the table lacks any of these columns.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_id");
          final int _cursorIndexOfCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "coins");
          final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfGoogleSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_sku_id");
          final int _cursorIndexOfPriceInMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in_micros");
          final int _cursorIndexOfPriceWithCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "price_with_currency");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
          final UsageStats _result;
          // Only the first matching row is mapped. Other rows with the same plan_id are ignored,
          // and with no ORDER BY which row comes first is not defined.
          if (_cursor.moveToFirst()) {
            _result = new UsageStats();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setStart(_tmpId);
            final int _tmpPlanId;
            _tmpPlanId = _cursor.getInt(_cursorIndexOfPlanId);
            _result.setEnd(_tmpPlanId);
            final int _tmpCoins;
            _tmpCoins = _cursor.getInt(_cursorIndexOfCoins);
            _result.setCount(_tmpCoins);
            final int _tmpDays;
            _tmpDays = _cursor.getInt(_cursorIndexOfDays);
            _result.setTotal(_tmpDays);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _result.setLength(_tmpType);
            final String _tmpGoogleSkuId;
            if (_cursor.isNull(_cursorIndexOfGoogleSkuId)) {
              _tmpGoogleSkuId = null;
            } else {
              _tmpGoogleSkuId = _cursor.getString(_cursorIndexOfGoogleSkuId);
            }
            _result.setLabel(_tmpGoogleSkuId);
            final int _tmpPriceInMicros;
            _tmpPriceInMicros = _cursor.getInt(_cursorIndexOfPriceInMicros);
            _result.setLevel(_tmpPriceInMicros);
            final String _tmpPriceWithCurrency;
            if (_cursor.isNull(_cursorIndexOfPriceWithCurrency)) {
              _tmpPriceWithCurrency = null;
            } else {
              _tmpPriceWithCurrency = _cursor.getString(_cursorIndexOfPriceWithCurrency);
            }
            _result.setTitle(_tmpPriceWithCurrency);
            final String _tmpIconUrl;
            if (_cursor.isNull(_cursorIndexOfIconUrl)) {
              _tmpIconUrl = null;
            } else {
              _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            }
            _result.setSummary(_tmpIconUrl);
          } else {
            _result = null;
          }
          // An empty result becomes an EmptyResultSetException, which the Single delivers as an
          // error, because an RxJava Single cannot emit null.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query statement when the Callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public void insertAll(final List<UsageStats> packages) {
    this.database.assertNotSuspendingTransaction();
    // All packages go in one transaction, so a failure part way through rolls back the rows
    // already inserted.
    this.database.beginTransaction();
    try {
      this.__insertionAdapterOfPurchasePackage.insert(packages);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteByTypes(final List<Integer> types) {
    this.database.assertNotSuspendingTransaction();
    // Builds the IN list with one placeholder for each list element. For example, types [1, 3]
    // gives "type in (?,?)" bound to 1 and 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM purchase_package where type in (");
    // A null list still gets one placeholder, bound to NULL below. Since type IN (NULL) matches
    // nothing, no rows are deleted.
    final int _inputSize = types == null ? 1 : types.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled on each call because the number of placeholders depends on the list size.
    final SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
    int _argIndex = 1;
    if (types == null) {
      _stmt.bindNull(_argIndex);
    } else {
      for (Integer _item : types) {
        // A null element binds SQL NULL, which IN never matches, so it deletes nothing.
        if (_item == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    // The transaction begins only after every argument is bound.
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public LiveData<UsageStats> getPackagesForPlan(final int planId) {
    final String _sql = "SELECT * FROM purchase_package WHERE plan_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, planId);
    return this.database.getInvalidationTracker().createLiveData(new String[]{"purchase_package"}, false, new Callable<UsageStats>() {
      @Override
      public UsageStats call() {
        final Cursor _cursor = DBUtil.query(PurchasePackageDaoImpl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_id");
          final int _cursorIndexOfCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "coins");
          final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfGoogleSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_sku_id");
          final int _cursorIndexOfPriceInMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in_micros");
          final int _cursorIndexOfPriceWithCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "price_with_currency");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
          final UsageStats _result;
          // Only the first matching row is mapped, as in getPackageForPlan.
          if (_cursor.moveToFirst()) {
            _result = new UsageStats();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setStart(_tmpId);
            final int _tmpPlanId;
            _tmpPlanId = _cursor.getInt(_cursorIndexOfPlanId);
            _result.setEnd(_tmpPlanId);
            final int _tmpCoins;
            _tmpCoins = _cursor.getInt(_cursorIndexOfCoins);
            _result.setCount(_tmpCoins);
            final int _tmpDays;
            _tmpDays = _cursor.getInt(_cursorIndexOfDays);
            _result.setTotal(_tmpDays);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _result.setLength(_tmpType);
            final String _tmpGoogleSkuId;
            if (_cursor.isNull(_cursorIndexOfGoogleSkuId)) {
              _tmpGoogleSkuId = null;
            } else {
              _tmpGoogleSkuId = _cursor.getString(_cursorIndexOfGoogleSkuId);
            }
            _result.setLabel(_tmpGoogleSkuId);
            final int _tmpPriceInMicros;
            _tmpPriceInMicros = _cursor.getInt(_cursorIndexOfPriceInMicros);
            _result.setLevel(_tmpPriceInMicros);
            final String _tmpPriceWithCurrency;
            if (_cursor.isNull(_cursorIndexOfPriceWithCurrency)) {
              _tmpPriceWithCurrency = null;
            } else {
              _tmpPriceWithCurrency = _cursor.getString(_cursorIndexOfPriceWithCurrency);
            }
            _result.setTitle(_tmpPriceWithCurrency);
            final String _tmpIconUrl;
            if (_cursor.isNull(_cursorIndexOfIconUrl)) {
              _tmpIconUrl = null;
            } else {
              _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            }
            _result.setSummary(_tmpIconUrl);
          } else {
            // An empty result gives null here rather than an exception.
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
  public LiveData<List<UsageStats>> getAll() {
    // Returns every row in cursor order. An empty table gives an empty list.
    final String _sql = "SELECT * FROM purchase_package";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return this.database.getInvalidationTracker().createLiveData(new String[]{"purchase_package"}, false, new Callable<List<UsageStats>>() {
      @Override
      public List<UsageStats> call() {
        final Cursor _cursor = DBUtil.query(PurchasePackageDaoImpl.this.database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlanId = CursorUtil.getColumnIndexOrThrow(_cursor, "plan_id");
          final int _cursorIndexOfCoins = CursorUtil.getColumnIndexOrThrow(_cursor, "coins");
          final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfGoogleSkuId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_sku_id");
          final int _cursorIndexOfPriceInMicros = CursorUtil.getColumnIndexOrThrow(_cursor, "price_in_micros");
          final int _cursorIndexOfPriceWithCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "price_with_currency");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
          // Sized to the row count before the rows are read.
          final List<UsageStats> _result = new ArrayList<UsageStats>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final UsageStats _item;
            _item = new UsageStats();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setStart(_tmpId);
            final int _tmpPlanId;
            _tmpPlanId = _cursor.getInt(_cursorIndexOfPlanId);
            _item.setEnd(_tmpPlanId);
            final int _tmpCoins;
            _tmpCoins = _cursor.getInt(_cursorIndexOfCoins);
            _item.setCount(_tmpCoins);
            final int _tmpDays;
            _tmpDays = _cursor.getInt(_cursorIndexOfDays);
            _item.setTotal(_tmpDays);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setLength(_tmpType);
            final String _tmpGoogleSkuId;
            if (_cursor.isNull(_cursorIndexOfGoogleSkuId)) {
              _tmpGoogleSkuId = null;
            } else {
              _tmpGoogleSkuId = _cursor.getString(_cursorIndexOfGoogleSkuId);
            }
            _item.setLabel(_tmpGoogleSkuId);
            final int _tmpPriceInMicros;
            _tmpPriceInMicros = _cursor.getInt(_cursorIndexOfPriceInMicros);
            _item.setLevel(_tmpPriceInMicros);
            final String _tmpPriceWithCurrency;
            if (_cursor.isNull(_cursorIndexOfPriceWithCurrency)) {
              _tmpPriceWithCurrency = null;
            } else {
              _tmpPriceWithCurrency = _cursor.getString(_cursorIndexOfPriceWithCurrency);
            }
            _item.setTitle(_tmpPriceWithCurrency);
            final String _tmpIconUrl;
            if (_cursor.isNull(_cursorIndexOfIconUrl)) {
              _tmpIconUrl = null;
            } else {
              _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            }
            _item.setSummary(_tmpIconUrl);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query statement when the Callable is collected.
        _statement.release();
      }
    });
  }
}
