package app.track;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.v_2;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import h1.e_2;
import h1.p_2;
import h1.u_2;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Same paging setup as DownloadRepository, but scoped to one id. It also exposes getEmptyState as
 * the initial state.
 */
public class ChannelRepository {

  private TrackHistoryRepository dataSource;
  private LiveData pagedList;
  private LiveData networkState;
  private v_2 refreshState;
  private v_2 initialState;

  private static int pageSize = 20;

  private Context context;
  private long id;
  private Executor executor;
  private ObnonexDatabase database;

  public ChannelRepository(Context context, long id) {
    this.context = context;
    this.id = id;
    executor = Executors.newSingleThreadExecutor();
    database = ObnonexDatabase.getInstance(this.context);

    // The same id goes to the data source and to the DAO query, so the pages and the loader cover
    // the same rows.
    dataSource = new TrackHistoryRepository(this.context, executor, this.id);

    e_2.c_2 factory =
            database.getUserDao().getUserLiveData(this.id);

    u_2.d_2 config =
            new u_2.d_2.a_2()
                    .b(false)
                    .c(pageSize)
                    .a();
    pagedList =
            new p_2(factory, config)
                    .b(dataSource)
                    .a();

    networkState = dataSource.getPagedTracks();
    refreshState = dataSource.getStatus();
    initialState = dataSource.getEmptyState();
  }

  /**
   * Counts only rows for this id. Zero returns without reloading.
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
   * Returns at once; the count check runs on this repository's single executor thread.
   */
  public void refresh() {
    executor.execute(
            () -> {
              refreshIfEmpty();
            });
  }

  public void retry() {
    dataSource.invalidate();
  }
}
