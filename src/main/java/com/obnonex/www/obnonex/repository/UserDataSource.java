/*
 * An item-keyed paging source for user profiles that serves a list shared with its factory and
 * repository before going to the network. An initial load returns the whole shared list when it
 * has entries; otherwise it fetches the top users. Later pages are fetched after the timestamp of
 * the last item, and each reply is appended to the shared list while the source is still valid.
 * Network progress is posted to a LiveData, and a failed load leaves a Runnable that retryFailed
 * runs again with the same params and callback.
 */
package com.obnonex.www.obnonex.repository;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.ItemKeyedDataSource;
import androidx.annotation.NonNull;

import com.obnonex.www.obnonex.user.UserMetadata;
import com.obnonex.www.obnonex.user.UserProfilesFetcher;
import com.obnonex.www.obnonex.util.NetworkState;

import java.util.ArrayList;
import java.util.List;

public class UserDataSource extends ItemKeyedDataSource<Integer, UserMetadata> {

    private MutableLiveData<NetworkState> mNetworkState;
    /**
     * This is set by a failed network load and cleared by a successful one, so retryFailed repeats
     * the last request that failed.
     */
    private Runnable mRetry;

    private UserProfilesFetcher mUserProfilesFetcher;
    private List<UserMetadata> mUsers;

    UserDataSource(UserProfilesFetcher userProfilesFetcher, List<UserMetadata> users) {
        mNetworkState = new MutableLiveData<>();
        mUserProfilesFetcher = userProfilesFetcher;
        this.mUsers = users;
    }

    public MutableLiveData<NetworkState> getNetworkState() {
        return mNetworkState;
    }

    public void retryFailed() {
        if (mRetry == null) {
            return;
        }
        mRetry.run();
    }

    @NonNull
    @Override
    @SuppressWarnings("ConstantConditions")
    public Integer getKey(@NonNull UserMetadata item) {
        // Keys are timestamps, so loadAfter asks the fetcher for the users after the timestamp of
        // the last loaded item.
        return item.getTimestamp();
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<UserMetadata> callback) {

        if (mUsers.size() > 0) {
            // A non-empty shared list is returned whole as a copy, with no request and no network
            // state change; the copy keeps later appends from altering the delivered list.
            callback.onResult(new ArrayList<>(mUsers));
            return;
        }

        mNetworkState.postValue(NetworkState.LOADING);
        mUserProfilesFetcher.getTop(
            (response) -> {
                //update network state
                mNetworkState.postValue(NetworkState.LOADED);
                //load data
                List<UserMetadata> userMetadataList = UserProfilesFetcher.getUserProfilesFromResponse(response);
                // Appended to the shared cache so that a source created after invalidation still
                // has these users. A source invalidated meanwhile keeps them out: the one after it
                // loads them itself.
                if (!isInvalid()) mUsers.addAll(userMetadataList);
                callback.onResult(new ArrayList<>(userMetadataList));
                mRetry = null;
            },
            (error) -> {
                // The retry calls loadInitial again, which checks the shared list first.
                mRetry = () -> {
                    loadInitial(params, callback);
                };
                mNetworkState.postValue(NetworkState.error(error.toString()));
            }
        );
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<UserMetadata> callback) {
        mNetworkState.postValue(NetworkState.LOADING);

        mUserProfilesFetcher.getTopAfter(
            params.key,
            (response) -> {
                //update network state
                mNetworkState.postValue(NetworkState.LOADED);
                //load data
                List<UserMetadata> userMetadataList = UserProfilesFetcher.getUserProfilesFromResponse(response);
                if (!isInvalid()) mUsers.addAll(userMetadataList);
                callback.onResult(new ArrayList<>(userMetadataList));
                mRetry = null;
            },
            (error) -> {
                // The retry reuses the original key, so it asks for the same page again.
                mRetry = () -> {
                    loadAfter(params, callback);
                };
                mNetworkState.postValue(NetworkState.error(error.toString()));
            }
        );
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<UserMetadata> callback) {

    }
}
