/*
 * Makes a new UserDataSource each time the paging library asks for one, giving each the same
 * fetcher and the same shared user list. Each new source is posted to a LiveData, so the
 * repository can follow the current source's network state and reach it for retries.
 */
package com.obnonex.www.obnonex.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.obnonex.www.obnonex.user.UserMetadata;
import com.obnonex.www.obnonex.user.UserProfilesFetcher;

import java.util.ArrayList;
import java.util.List;

public class UserDataSourceFactory extends DataSource.Factory<Integer, UserMetadata> {

    private UserProfilesFetcher mUserProfilesFetcher;
    private MutableLiveData<UserDataSource> mUserDataSourceLiveData;
    private List<UserMetadata> mUsers;
    /** The newest source, set at once in create (the LiveData gets it only later, by postValue). */
    volatile UserDataSource mLatest;

    UserDataSourceFactory(UserProfilesFetcher userProfilesFetcher, ArrayList<UserMetadata> users) {
        mUserProfilesFetcher = userProfilesFetcher;
        mUserDataSourceLiveData = new MutableLiveData<>();
        // The list is kept by reference, so every source and the repository see the same entries.
        this.mUsers = users;
    }

    @Override
    public DataSource<Integer, UserMetadata> create() {
        UserDataSource userDataSource = new UserDataSource(mUserProfilesFetcher, mUsers);
        mLatest = userDataSource;
        mUserDataSourceLiveData.postValue(userDataSource);
        return userDataSource;
    }

    public LiveData<UserDataSource> getUserDataSourceLiveData() {
        return mUserDataSourceLiveData;
    }
}
