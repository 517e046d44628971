/*
 * Exposes a paged list of feed tracks from the DAO, with UserTracksRepository as the paging
 * boundary callback and source of state LiveData. Downloads go through IntentUtils.followUser with
 * a callback built once per instance. That callback writes status changes to the database on a
 * single thread shared by all instances. Refresh reloads the data source only when the feed track
 * count is non-zero, and retry invalidates it.
 */
package app.track;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.profile.FollowManager;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.IntentUtils;

import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadRepository {

    /**
     * Created in the constructor and reused for every download, so all follow results update the
     * same database.
     */
    private FollowManager.DownloadCallback downloadCallback;

    private UserTracksRepository dataSource;
    private LiveData pagedList;
    private LiveData networkState;
    private MutableLiveData refreshState;

    private static int pageSize = 20;
    /**
     * Static, so database writes and refresh checks from all DownloadRepository instances run one
     * at a time in submission order.
     */
    private static final Executor SHARED_EXECUTOR = Executors.newSingleThreadExecutor();

    private Context context;
    private Executor executor;
    private ObnonexDatabase database;

    public DownloadRepository(Context context) {
        this.context = context;
        executor = SHARED_EXECUTOR;
        database = ObnonexDatabase.getInstance(this.context);

        downloadCallback = createCallback();
        dataSource = new UserTracksRepository(this.context, executor);

        DataSource.Factory factory =
                database.getFeedTrackDao().getFeedTracks();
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
    }

  private FollowManager.DownloadCallback createCallback() {
    return new FollowManager.DownloadCallback() {

      @Override
      public void onFollowed(final long id, int followState) {
        // state 1 is stored as -3
        final int state = followState == 1 ? -3 : followState;

        // The database write happens on the executor, not the calling thread. Values other than 1
        // are stored unchanged; for example, 2 is written as 2.
        executor.execute(
            () ->  {
              saveStatusAsync(id, state);
            });
      }

      @Override
      public void onStateChanged(final long id, final int followState) {
        // Stores followState exactly as given, with no mapping.
        executor.execute(
            () ->  {
              saveStatus(id, followState);
            });
      }

      private void saveStatus(long id, int followState) {
        database.getUpsertDao().updateStatus(id, followState);
      }

      private void saveStatusAsync(long id, int followState) {
        database.getUpsertDao().updateStatus(id, followState);
      }

      // Shows the retry message via the stored context; nothing is written to the database.
      @Override
      public void onError() {
        Toast.makeText(context, R.string.error_retry, Toast.LENGTH_SHORT).show();
      }
    };
  }

  /**
   * Runs on the executor thread via refresh. A count of 0 skips reload, while any positive count
   * triggers it.
   */
  private void refreshIfEmpty() {
      int count = database.getFeedTrackDao().getCount();
      if (count == 0) {
          return;
      }
      dataSource.reload();
  }

  /**
   * Results come back through downloadCallback, which updates the stored status for the given id.
   */
  public void download(long episodeId) {
        IntentUtils.followUser(context, episodeId, downloadCallback);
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

  public void refresh() {
        executor.execute(
            () -> {
                refreshIfEmpty();
            });
  }

  /**
   * Runs on the calling thread, not through the executor.
   */
  public void retry() {
      dataSource.invalidate();
  }
}
