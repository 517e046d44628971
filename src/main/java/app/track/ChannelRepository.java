/*
 * Exposes a paged list of one user's rows for a given id, read from the DAO's DataSource.Factory.
 * TrackHistoryRepository acts as the paging boundary callback and supplies the status LiveData
 * that callers observe. Refresh work runs on a single thread shared by every instance. A refresh
 * reloads the data source only when the DAO count for the id is non-zero. Retry invalidates the
 * data source.
 */
package app.track;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ChannelRepository {

  private TrackHistoryRepository dataSource;
  private LiveData pagedList;
  private LiveData networkState;
  private MutableLiveData refreshState;
  private MutableLiveData initialState;

  /**
   * Each page holds 20 items, and placeholders are disabled, so the list size grows only as pages
   * arrive.
   */
  private static int pageSize = 20;
  /**
   * Static, so all ChannelRepository instances queue their refresh work on the same thread, one
   * task at a time.
   */
  private static final Executor SHARED_EXECUTOR = Executors.newSingleThreadExecutor();

  private Context context;
  private long id;
  private Executor executor;
  private ObnonexDatabase database;

  public ChannelRepository(Context context, long id) {
    this.context = context;
    this.id = id;
    executor = SHARED_EXECUTOR;
    database = ObnonexDatabase.getInstance(this.context);

    // Built before the paged list because it is passed in as the boundary callback; its LiveData
    // getters are read just below.
    dataSource = new TrackHistoryRepository(this.context, executor, this.id);

    DataSource.Factory factory =
            database.getUserDao().getUserLiveData(this.id);

    PagedList.Config config =
            new PagedList.Config.Builder()
                    .setEnablePlaceholders(false)
                    .setPageSize(pageSize)
                    .build();
    pagedList =
            new LivePagedListBuilder(factory, config)
                    .setBoundaryCallback(dataSource)
                    .build();

    networkState = dataSource.getPagedTracks();
    refreshState = dataSource.getStatus();
    initialState = dataSource.getEmptyState();
  }

  /**
   * Called only from refresh, so the DAO query runs on the executor thread. For example, a count
   * of 0 returns without reloading, while a count of 3 calls reload.
   */
  private void refreshIfEmpty() {
    int count = database.getUserDao().getFollowState(id);
    if (count == 0) {
      return;
    }
    dataSource.reload();
  }

  public LiveData getInitialState() {
    return initialState;
  }

  public LiveData getNetworkState() {
    return networkState;
  }

  public LiveData getPagedList() {
    return pagedList;
  }

  public LiveData getRefreshState() {
    return refreshState;
  }

  /**
   * Returns at once; the count check runs on the shared single executor thread.
   */
  public void refresh() {
    executor.execute(
            () -> {
              refreshIfEmpty();
            });
  }

  /**
   * Runs on the calling thread; it does not go through the executor.
   */
  public void retry() {
    dataSource.invalidate();
  }
}
