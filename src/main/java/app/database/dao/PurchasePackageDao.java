/*
 * Reads, bulk-writes and deletes purchase_package rows as UsageStats, either as observable
 * LiveData or as a one-shot Single for a plan.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import app.data.UsageStats;

import io.reactivex.Single;

import java.util.List;

public interface PurchasePackageDao {
  LiveData<List<UsageStats>> getAll();

  Single getPackageForPlan(int planId);

  void insertAll(List<UsageStats> packages);

  void deleteByTypes(List<Integer> types);

  LiveData<UsageStats> getPackagesForPlan(int planId);
}
