/*
 * Wires a database-backed PagedList to RemoteFeedBoundaryCallback, so an empty list or reaching
 * its end fetches from the network, and exposes the callback's states.
 */
package app.feed2;

import android.content.Context;

import androidx.lifecycle.LiveData;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

public class FeedRepositoryImpl extends FeedRepository {

    private final RemoteFeedBoundaryCallback boundaryCallback;
    private final LiveData pagedList;

    public FeedRepositoryImpl(Context context) {
        super(context);
        // Shares the base class's single-thread executor with the follow and subscription writes.
        this.boundaryCallback = new RemoteFeedBoundaryCallback(context, executor);

        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(pageSize)
                .build();

        // Pages come from the feed DAO's data source with placeholders off, 20 items per page.
        pagedList = new LivePagedListBuilder(
                database.getFeedUserTrackDao().getFeedTracks(),
                config
        ).setBoundaryCallback(boundaryCallback).build();

        feedItems = boundaryCallback.getPagedList();
        this.loadState = boundaryCallback.getLoadState();

    }

    @Override
    public LiveData getFeedItems() {
        return pagedList;
    }

    /**
     * getFeedItems returns the paged list, getLoadState the PagingRequestHelper status of the page
     * loads, and getRefreshState the initial-load state.
     */
    @Override
    public LiveData getLoadState() {
        return feedItems;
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
        // Re-runs failed paging requests through cancelLoad rather than starting a new one.
        boundaryCallback.cancelLoad();
    }
}
