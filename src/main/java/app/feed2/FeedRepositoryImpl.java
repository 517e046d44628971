package app.feed2;

import android.content.Context;

import androidx.lifecycle.LiveData;

import h1.p_2;
import h1.u_2;

/**
 * Pages rows from feedDao. When paging reaches the end, boundaryCallback fetches more and writes
 * them into the same table.
 */
public class FeedRepositoryImpl extends FeedRepository {

    private final RemoteFeedBoundaryCallback boundaryCallback;
    private final LiveData pagedList;

    public FeedRepositoryImpl(Context context) {
        super(context);
        // Shares the base class's single-thread executor.
        this.boundaryCallback = new RemoteFeedBoundaryCallback(context, executor);

        u_2.d_2 config = new u_2.d_2.a_2()
                .b(false)
                .c(pageSize)
                .a();

        pagedList = new p_2(
                database.getFeedUserTrackDao().getFeedTracks(),
                config
        ).b(boundaryCallback).a();

        feedItems = boundaryCallback.getPagedList();
        this.loadState = boundaryCallback.getLoadState();

    }

    @Override
    public LiveData getFeedItems() {
        return feedItems;
    }

    /**
     * The getters follow the field wiring: getFeedItems returns the RequestHelper status,
     * getLoadState returns the paged list, and getRefreshState returns the initial-load state.
     */
    @Override
    public LiveData getLoadState() {
        return pagedList;
    }

    @Override
    public LiveData getRefreshState() {
        return loadState;
    }

    @Override
    public void refresh() {
        boundaryCallback.loadInitialAsync();
    }

    @Override
    public void loadMore() {
        // Reaches dataSource.retryFailed() through cancelLoad.
        boundaryCallback.cancelLoad();
    }
}
