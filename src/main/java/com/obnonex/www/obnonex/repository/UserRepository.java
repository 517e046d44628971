/*
 * Builds the paged list of user profiles and keeps it in step with follow changes. The shared
 * mUsers list is both the cache that each UserDataSource serves first and the store that following
 * changes edit. After an edit, the newest source is invalidated, and the next source returns the
 * edited list straight from the cache. The network state follows whichever source the factory
 * posted last, and retry reaches that source.
 */
package com.obnonex.www.obnonex.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import android.content.Context;
import android.widget.Toast;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.user.UserFollowing;
import com.obnonex.www.obnonex.user.UserMetadata;
import com.obnonex.www.obnonex.user.UserProfilesFetcher;
import com.obnonex.www.obnonex.util.AuthenticatedAction;
import com.obnonex.www.obnonex.util.NetworkState;

import java.util.ArrayList;

public class UserRepository {

    private Context mContext;

    LiveData<PagedList<UserMetadata>> mPagedList;
    public static int DEFAULT_PAGE_SIZE = 40;
    public static int DEFAULT_NETWORK_PAGE_SIZE = 120;

    private UserDataSourceFactory mDataSourceFactory;

    private final LiveData<NetworkState> mNetworkState;

    UserFollowing.UserFollowingListener mUserFollowingListener;

    private ArrayList<UserMetadata> mUsers;

    public UserRepository(Context context, UserProfilesFetcher userProfilesFetcher) {
        mContext = context;

        mUsers = new ArrayList<>();
        mDataSourceFactory = new UserDataSourceFactory(userProfilesFetcher, mUsers);

        // With placeholders off, the list holds only loaded users, in pages of 40.
        PagedList.Config pagedListConfig = (new PagedList.Config.Builder())
                .setEnablePlaceholders(false)
                .setPageSize(DEFAULT_PAGE_SIZE)
                .build();

        LivePagedListBuilder pagedListBuilder = new LivePagedListBuilder<Integer, UserMetadata>(
                mDataSourceFactory, pagedListConfig
        );

        // switchMap moves to each new source's network state as the factory posts it, so an
        // invalidated source's state no longer reaches observers.
        mNetworkState =
                Transformations.switchMap(
                        mDataSourceFactory.getUserDataSourceLiveData(),
                        (dataSource) -> dataSource.getNetworkState()
                );

        mPagedList = pagedListBuilder.build();

        mUserFollowingListener = getUserFollowingListener();
    }

    public LiveData<PagedList<UserMetadata>> getPagedList() {
        return mPagedList;
    }

    public LiveData<NetworkState> getNetworkState() {
        return mNetworkState;
    }

    public void retry() {
        // This uses the LiveData value, which can trail the newest source because create posts it.
        UserDataSource dataSource = mDataSourceFactory.getUserDataSourceLiveData().getValue();
        if (dataSource != null) {
            dataSource.retryFailed();
        }
    }

    private void invalidateUserDataSource() {
        // This reads mLatest rather than the LiveData, so invalidation reaches the current source
        // even right after create.
        UserDataSource dataSource = mDataSourceFactory.mLatest;
        if (dataSource != null) {
            dataSource.invalidate();
        }
    }

    private void updateFollowingType(long userId, int following) {
        // Every entry for the user is replaced by a new UserMetadata with the same timestamp,
        // which keeps its key, and the new following value. Invalidation then makes the next
        // source serve the edited list.
        for (int index = 0; index < mUsers.size(); index++) {
            UserMetadata userMetadata = mUsers.get(index);
            if (userMetadata.getUser().getId() == userId) {
                mUsers.set(index, new UserMetadata(userMetadata.getUser(), userMetadata.getTimestamp(), following));
            }
        }
        invalidateUserDataSource();
    }

    private UserFollowing.UserFollowingListener getUserFollowingListener() {
        return new UserFollowing.UserFollowingListener() {
            @Override
            public void onStatusChange(long userId, int following) {
                // Status changes and successful replies are handled alike: the following value is
                // stored as given.
                updateFollowingType(userId, following);
            }

            @Override
            public void onSuccess(long userId, int following) {
                updateFollowingType(userId, following);
            }

            @Override
            public void onError() {
                Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void follow(long userId) {
        // Follow goes through AuthenticatedAction and unfollow straight through UserFollowing;
        // both report to the same listener.
        AuthenticatedAction.follow(mContext, userId, mUserFollowingListener);
    }

    public void unfollow(long userId) {
        UserFollowing.unfollow(mContext, userId, mUserFollowingListener);
    }
}
