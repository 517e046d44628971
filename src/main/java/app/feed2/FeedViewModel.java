/*
 * Builds a paged list of follow entries from FeedSourceFactory and applies follow and unfollow
 * results to the entries already loaded. Those results replace matching entries in the shared list
 * and invalidate the current source, whose replacement serves the edited list from memory.
 * getPagedList returns the current source's load status through switchMap, and getNetworkState
 * returns the built PagedList.
 */
package app.feed2;

import app.profile.FollowEntry;
import app.profile.FollowManager;
import app.profile.ProfileListFetcher;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.Transformations;
import androidx.lifecycle.LiveData;

import com.obnonex.www.obnonex.R;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import java.util.ArrayList;

public class FeedViewModel {
    private Context context;
    private FeedSourceFactory factory;
    /**
     * Same list that the factory hands to every source it creates.
     */
    private ArrayList items;

    private final LiveData pagedList;
    LiveData networkState;
    FollowManager.FollowCallback callback;

    public static int pageSize = 40;
    public static int maxItems = 120;

    public FeedViewModel(Context context, ProfileListFetcher repository) {
        this.context = context;
        this.items = new ArrayList();
        factory = new FeedSourceFactory(repository, items);
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(pageSize)
                .build();
        LivePagedListBuilder builder = new LivePagedListBuilder(
                factory,
                config
        );

        // switchMap follows whichever source the factory posted last, dropping the status of the
        // one it replaced.
        pagedList = Transformations.switchMap(factory.getLiveData(),
                (source) -> {
                    FeedPageSource pageSource = (FeedPageSource)source;
                    return pageSource.getStatus();
                });

        // The built PagedList LiveData; the factory creates its first source once this is
        // observed.
        networkState = builder.build();
        callback = createCallback();
    }

    private FollowManager.FollowCallback createCallback() {
        return new FollowManager.FollowCallback() {
            @Override
            public void onFollowed(long channelId, int status) {
                onLikeChanged(channelId, status);
            }

            @Override
            public void onStateChanged(long channelId, int status) {
                onLikeChanged(channelId, status);
            }

            @Override
            public void onError() {
                Toast.makeText(context, R.string.problem_processing_request, Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void like(long id) {
        FollowManager.followUser(context, id, callback);
    }

    public void unlike(long id) {
        FollowManager.unfollowUser(context, id, callback);
    }

    private void onLikeChanged(long id, int status) {
        // Every entry whose profile id matches is replaced with a new FollowEntry that keeps its
        // profile and key. For example, an entry keyed 7 with status 0 becomes one keyed 7 with
        // the reported status.
        for (int i = 0; i < items.size(); i++) {
            FollowEntry entry = (FollowEntry)items.get(i);
            if (entry.getProfile().getId() == id) {
                FollowEntry newEntry = new FollowEntry(entry.getProfile(), entry.getKey(), status);
                items.set(i, newEntry);
            }
        }
        // Invalidating makes the paging library create a new source; because items is non-empty,
        // that source's loadInitial returns the edited entries without a fetch.
        invalidateSource();
    }

    private void invalidateSource() {
        // Null until the factory's first posted source arrives, and then nothing is invalidated.
        FeedPageSource dataSource = (FeedPageSource)factory.getLiveData().getValue();
        if (dataSource != null) {
            dataSource.invalidate();
        }
    }

    public LiveData getPagedList() {
        return pagedList;
    }

    public void retry() {
        FeedPageSource dataSource = (FeedPageSource)factory.getLiveData().getValue();
        if (dataSource != null) {
            dataSource.retry();
        }
    }

    public LiveData getNetworkState() {
        return networkState;
    }
}
