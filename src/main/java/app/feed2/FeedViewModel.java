package app.feed2;

import app.profile.FollowEntry;
import app.profile.FollowManager;
import app.profile.ProfileListFetcher;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.J_2;
import androidx.lifecycle.LiveData;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.IntentUtils;

import h1.p_2;
import h1.u_2;

import java.util.ArrayList;

public class FeedViewModel {
    private Context context;
    private FeedSourceFactory factory;
    private ArrayList items;

    private final LiveData pagedList;
    LiveData networkState;
    FollowManager.FollowCallback callback;

    public static int pageSize = 40;
    public static int maxItems = 120;

    public FeedViewModel(Context context, ProfileListFetcher repository) {
        this.context = context;
        this.items = new ArrayList();
        // The list is shared with the factory and all its sources, so edits made in onLikeChanged
        // are what the next source serves from memory.
        factory = new FeedSourceFactory(repository, items);
        u_2.d_2 config = new u_2.d_2.a_2()
                .b(false)
                .c(pageSize)
                .a();
        p_2 builder = new p_2(
                factory,
                config
        );

        // Despite its name, pagedList carries the status of whichever source the factory published
        // last. The cast requires the factory to publish only FeedPageSource.
        pagedList = J_2.a(factory.getLiveData(),
                (source) -> {
                    FeedPageSource pageSource = (FeedPageSource)source;
                    return pageSource.getStatus();
                });

        networkState = builder.a();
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
                // Toast.makeText needs a thread with a Looper, so this callback must arrive on
                // such a thread.
                Toast.makeText(context, R.string.problem_processing_request, Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void like(long id) {
        IntentUtils.downloadEpisode(context, id, callback);
    }

    public void unlike(long id) {
        FollowManager.unfollowUser(context, id, callback);
    }

    /**
     * Every entry whose profile id matches is replaced, not just the first one. Each replacement
     * keeps its profile and key and takes the new status.
     */
    private void onLikeChanged(long id, int status) {
        for (int i = 0; i < items.size(); i++) {
            FollowEntry entry = (FollowEntry)items.get(i);
            if (entry.getProfile().getId() == id) {
                FollowEntry newEntry = new FollowEntry(entry.getProfile(), entry.getKey(), status);
                items.set(i, newEntry);
            }
        }
        invalidateSource();
    }

    /**
     * Does nothing before the factory has created a source.
     */
    private void invalidateSource() {
        FeedPageSource dataSource = (FeedPageSource)factory.getLiveData().f();
        if (dataSource != null) {
            dataSource.d();
        }
    }

    public LiveData getPagedList() {
        return pagedList;
    }

    /**
     * Delegates to the latest source. It is a no-op before any source exists or when nothing has
     * failed.
     */
    public void retry() {
        FeedPageSource dataSource = (FeedPageSource)factory.getLiveData().f();
        if (dataSource != null) {
            dataSource.retry();
        }
    }

    public LiveData getNetworkState() {
        return networkState;
    }
}
