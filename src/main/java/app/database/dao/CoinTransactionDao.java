/*
 * Abstract storage contract for Counters records: a live balance, single and bulk inserts, and
 * deleteAll.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import app.data.Counters;

import java.util.List;

public abstract class CoinTransactionDao {

    public abstract LiveData<Integer> getBalance();

    public abstract void insert(Counters transaction);

    public abstract void insertAll(List<Counters> transactions);

    public abstract void deleteAll();
}
