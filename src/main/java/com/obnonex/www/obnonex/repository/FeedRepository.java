/*
 * Gathers the feed screen's data and actions: a paged list of feed rows read from the local
 * database and extended from the network by FeedBoundaryCallback, channel and live-station lists,
 * load states, and user actions. All database writes go through one single-threaded executor that
 * every instance shares, so writes run in the order they are queued. Refresh replaces the whole
 * table. Like, unlike, subscription and following changes write the local rows, and like and
 * unlike write a value at once and then overwrite it on reply or error. A second section keeps
 * filter state and offers a filtered plain-list view of the loaded rows.
 */
package com.obnonex.www.obnonex.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import android.content.Context;
import android.widget.Toast;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.channel.ChannelSubscription;
import com.obnonex.www.obnonex.data.ChannelEntity;
import com.obnonex.www.obnonex.data.FeedEntity;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.feed.FeedItem;
import com.obnonex.www.obnonex.feed.FetchFeed;
import com.obnonex.www.obnonex.live.LiveStationItem;
import com.obnonex.www.obnonex.track.Reaction;
import com.obnonex.www.obnonex.user.UserFollowing;
import com.obnonex.www.obnonex.util.LoadState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FeedRepository {

    /**
     * This is the key whose presence in a reaction reply chooses the last argument written by
     * updateReactionType.
     */
    private static String ID = "id";

    Context mContext;
    ObnonexDatabase mObnonexDatabase;
    private ChannelSubscription.ChannelSubscriptionListener mChannelSubscriptionListener;
    private UserFollowing.UserFollowingListener mUserFollowingListener;
    Executor mExecutor;

    private final FeedBoundaryCallback mFeedBoundaryCallback;
    private final LiveData<PagedList<FeedItem>> mPagedList;
    private final LiveData<LoadState> mNetworkState;
    private final MutableLiveData<LoadState> mRefreshState;

    /**
     * This is how many rows the paged list loads from the database at a time.
     */
    private static int DEFAULT_PAGE_SIZE = 20;
    public static int DEFAULT_NETWORK_PAGE_SIZE = 60;

    /**
     * These are upper bounds passed to the channel and live-station queries.
     */
    private static int DEFAULT_CHANNELS_LIMIT = 25;
    private static int DEFAULT_LIVE_STATION_LIMIT = 15;
    /**
     * The executor is static, so every FeedRepository and its boundary callback queue their work
     * on one thread, one task after another.
     */
    private static final Executor SHARED_EXECUTOR = Executors.newSingleThreadExecutor();

    public FeedRepository(Context context) {
        mContext = context;
        mExecutor = SHARED_EXECUTOR;
        mObnonexDatabase = ObnonexDatabase.getInstance(mContext);
        mFeedBoundaryCallback = new FeedBoundaryCallback(mContext, mExecutor);
        mChannelSubscriptionListener = createChannelSubscriptionListener();
        mUserFollowingListener = createUserFollowingListener();

        PagedList.Config pagedListConfig = (new PagedList.Config.Builder())
                .setPageSize(DEFAULT_PAGE_SIZE)
                .build();
        // The boundary callback is attached here, so the paged list starts network fetches when
        // the table is empty or its last row is reached.
        mPagedList = (new LivePagedListBuilder<>(mObnonexDatabase.feedDao().getFeed(), pagedListConfig))
                .setBoundaryCallback(mFeedBoundaryCallback)
                .build();
        // The network state is the boundary callback's own; the refresh state is separate and is
        // set only by refreshImpl.
        mNetworkState = mFeedBoundaryCallback.getNetworkState();
        mRefreshState = new MutableLiveData<>();
    }

    public LiveData<PagedList<FeedItem>> getPagedList() {
        return mPagedList;
    }

    public LiveData<List<ChannelEntity>> getChannelList() {
        return mObnonexDatabase.channelDao().getChannelList(DEFAULT_CHANNELS_LIMIT);
    }

    public LiveData<List<LiveStationItem>> getLiveStationList() {
        return mObnonexDatabase.liveStationDao().getLiveStationList(DEFAULT_LIVE_STATION_LIMIT);
    }

    public LiveData<LoadState> getNetworkState() {
        return mNetworkState;
    }

    public LiveData<LoadState> getRefreshState() {
        return mRefreshState;
    }

    public void retry() {
        mFeedBoundaryCallback.retryAllFailed();
    }

    public void refresh() {
        mExecutor.execute(() -> {
            // The count is read on the executor because it queries the database. An empty table is
            // left to the boundary callback's initial load instead of being refreshed.
            if (mObnonexDatabase.feedDao().getCount() == 0) {
                return;
            }
            refreshImpl();
        });
    }

    /**
     * Fetches the newest page keyed by the current time. Then, on the executor, it deletes every
     * feed row and inserts the reply in one transaction, so the delete and the insert commit
     * together.
     */
    private void refreshImpl() {
        mRefreshState.postValue(LoadState.LOADING);
        FetchFeed.execute(mContext,
                (int) (System.currentTimeMillis() / 1000L),
                (response) -> {
                    mExecutor.execute(() -> {
                        mObnonexDatabase.runInTransaction(() -> {
                            mObnonexDatabase.feedDao().delete();
                            mObnonexDatabase.feedDao().insert(FetchFeed.getFeedEntityListFromResponse(response));
                        });
                        mRefreshState.postValue(LoadState.LOADED);
                    });
                },
                (error) -> {
                    mRefreshState.setValue(LoadState.error(error.getMessage()));
                }
        );
    }

    private ChannelSubscription.ChannelSubscriptionListener createChannelSubscriptionListener() {
        return new ChannelSubscription.ChannelSubscriptionListener() {
            @Override
            public void onStatusChange(String handle, int subscribing) {
                Executor executor = mExecutor;
                executor.execute(() -> {
                    ObnonexDatabase db = mObnonexDatabase;
                    db.feedDao().updateSubscriptionType(handle, subscribing);
                });
            }

            @Override
            public void onSuccess(String handle, int subscribing) {
                Executor executor = mExecutor;
                // A successful reply with subscribing 1 is stored as -3, and any other value, for
                // example 0, is stored unchanged; onStatusChange stores its value as given.
                int x = subscribing == 1 ? -3 : subscribing;
                executor.execute(() -> {
                    ObnonexDatabase db = mObnonexDatabase;
                    db.feedDao().updateSubscriptionType(handle, x);
                });
            }

            @Override
            public void onError() {
                Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void subscribe(String channelHandle) {
        ChannelSubscription.subscribe(mContext,
                channelHandle,
                mChannelSubscriptionListener);
    }

    public void unsubscribe(String channelHandle) {
        ChannelSubscription.unsubscribe(mContext,
                channelHandle,
                mChannelSubscriptionListener);
    }

    private UserFollowing.UserFollowingListener createUserFollowingListener() {
        return new UserFollowing.UserFollowingListener() {
            @Override
            public void onStatusChange(long userId, int following) {
                Executor executor = mExecutor;
                executor.execute(() -> {
                    ObnonexDatabase db = mObnonexDatabase;
                    db.feedDao().updateFollowingType(userId, following);
                });
            }

            @Override
            public void onSuccess(long userId, int following) {
                Executor executor = mExecutor;
                // This follows the same mapping as subscriptions: following 1 is stored as -3, and
                // other values are stored as given.
                int x = following == 1 ? -3 : following;
                executor.execute(() -> {
                    ObnonexDatabase db = mObnonexDatabase;
                    db.feedDao().updateFollowingType(userId, x);
                });
            }

            @Override
            public void onError() {
                Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void follow(long userId) {
        UserFollowing.follow(mContext, userId, mUserFollowingListener);
    }

    public void unfollow(long userId) {
        UserFollowing.unfollow(mContext, userId, mUserFollowingListener);
    }

    /**
     * The row is set to -1, 0 before the request, so it changes without waiting for the network. A
     * reply sets it to 1 and then 1 or 0, depending on whether the reply holds the id key. An
     * error sets it back to 0, 0 and shows a toast.
     */
    public void like(int feedId) {
        mExecutor.execute(() -> {
            mObnonexDatabase.feedDao().updateReactionType(feedId, -1, 0);
        });

        Reaction.execute(mContext,
                feedId,
                1, // liked
                (response) -> {
                    mExecutor.execute(() -> {
                        mObnonexDatabase.feedDao().updateReactionType(feedId, 1, response.has(ID) ? 1 : 0);
                    });
                },
                (error) -> {
                    mExecutor.execute(() -> {
                        mObnonexDatabase.feedDao().updateReactionType(feedId, 0, 0);
                    });
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * This mirrors like: the row is set to -2, 0 at once. A reply sets it to 0 and then -1 or 0,
     * depending on the id key. An error restores it to 1, 0.
     */
    public void unlike(int feedId) {
        mExecutor.execute(() -> {
            mObnonexDatabase.feedDao().updateReactionType(feedId, -2, 0);
        });

        Reaction.execute(mContext,
                feedId,
                0, // not liked
                (response) -> {
                    mExecutor.execute(() -> {
                        mObnonexDatabase.feedDao().updateReactionType(feedId, 0, response.has(ID) ? -1 : 0);
                    });
                },
                (error) -> {
                    mExecutor.execute(() -> {
                        mObnonexDatabase.feedDao().updateReactionType(feedId, 1, 0);
                    });
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                });
    }

    // The feed view model's filters. They narrow getFeedEntries, the loaded feed rows as a plain
    // list; the paged feed itself always holds every row.
    private int mFilterType;
    private long mUserFilter;
    private String mSearchQuery;
    /**
     * Because this holds true from the start, a fresh mediator computes its list as soon as it is
     * observed, even before the paged list has a value.
     */
    private final MutableLiveData<Boolean> mFiltersChanged = new MutableLiveData<>(true);

    /** The paged feed rows. */
    public LiveData<PagedList<FeedItem>> getFeedItems() {
        return mPagedList;
    }

    /**
     * The loaded feed rows that pass every filter set: the filter type is the track type the play
     * queue gives a row (2 a channel track, 3 a user track), the user filter a user id, the search
     * query a piece of the title. Unset filters (0 or null) let every row through.
     */
    public LiveData<List<FeedItem>> getFeedEntries() {
        // Each call makes a new mediator, and it recomputes the filtered list whenever the paged
        // list changes or a filter setter fires.
        MediatorLiveData<List<FeedItem>> entries = new MediatorLiveData<>();
        // This filters the PagedList's current value, whose null entries are skipped in filter.
        Runnable update = () -> entries.setValue(filter(mPagedList.getValue()));
        entries.addSource(mPagedList, list -> update.run());
        entries.addSource(mFiltersChanged, changed -> update.run());
        return entries;
    }

    private List<FeedItem> filter(List<FeedItem> items) {
        List<FeedItem> passing = new ArrayList<>();
        if (items == null) {
            return passing;
        }
        for (FeedItem item : items) {
            if (item == null) {
                continue;
            }
            FeedEntity row = item.getFeedEntity();
            // A user id takes precedence over a channel id. A row with both counts as 3, and a row
            // with neither counts as 0, which passes only when no type filter is set.
            int type = row.getUserId() != null ? 3 : row.getChannelId() != null ? 2 : 0;
            // The search compares in Locale.ROOT lower case, so the query "Jazz" matches the title
            // "late jazz". A row without a title never matches a set query, and the user filter
            // needs a non-null user id equal to it.
            if ((mFilterType == 0 || mFilterType == type)
                    && (mUserFilter == 0 || (row.getUserId() != null && row.getUserId() == mUserFilter))
                    && (mSearchQuery == null || (row.getTitle() != null && row.getTitle().toLowerCase(Locale.ROOT)
                            .contains(mSearchQuery.toLowerCase(Locale.ROOT))))) {
                passing.add(item);
            }
        }
        return passing;
    }

    public void setFilterType(int filterType) {
        // Each setter posts true to mFiltersChanged, which re-runs every mediator made by
        // getFeedEntries; setValue must be called on the main thread.
        mFilterType = filterType;
        mFiltersChanged.setValue(true);
    }

    public void setUserFilter(long userId) {
        mUserFilter = userId;
        mFiltersChanged.setValue(true);
    }

    public void setSearchQuery(String query) {
        mSearchQuery = query;
        mFiltersChanged.setValue(true);
    }

    /** Each clear removes its filter only while it still holds the value given. */
    public void clearFilterType(int filterType) {
        if (mFilterType == filterType) {
            setFilterType(0);
        }
    }

    public void clearUserFilter(long userId) {
        // For example, with user filter 42 set, clearUserFilter(7) leaves it in place and
        // clearUserFilter(42) sets it to 0.
        if (mUserFilter == userId) {
            setUserFilter(0);
        }
    }

    public void clearSearchQuery(String query) {
        // A null query never clears the search.
        if (query != null && query.equals(mSearchQuery)) {
            setSearchQuery(null);
        }
    }
}
