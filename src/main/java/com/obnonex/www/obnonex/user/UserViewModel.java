/*
 * Exposes one UserRepository to the UI: loadUser and loadChannel pass an id to the repository's
 * follow and unfollow, getUser and getTracks return its network-state and paged-list LiveData, and
 * refresh calls its retry.
 */
package com.obnonex.www.obnonex.user;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import com.obnonex.www.obnonex.repository.UserRepository;
import com.obnonex.www.obnonex.util.NetworkState;

public class UserViewModel extends AndroidViewModel {
    /**
     * Built once in the constructor, so every call and all returned LiveData share this instance.
     */
    private UserRepository repository;

    /**
     * The default view model factory cannot supply the UserProfilesFetcher argument, so a custom factory
     * must build this.
     */
    public UserViewModel(Application application, UserProfilesFetcher apiService) {
        super(application);
        // The Application is passed on together with the fetcher the factory supplied.
        repository = new UserRepository(application, apiService);
    }

    public void loadUser(long userId) {
        repository.follow(userId);
    }

    public LiveData<NetworkState> getUser() {
        return repository.getNetworkState();
    }

    public void loadChannel(long userId) {
        repository.unfollow(userId);
    }

    public LiveData<PagedList<UserMetadata>> getTracks() {
        return repository.getPagedList();
    }

    public void refresh() {
        repository.retry();
    }
}
