package com.obnonex.www.obnonex.user;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.obnonex.www.obnonex.repository.UserRepository;
import com.obnonex.www.obnonex.util.LoadState;

public class UserViewModel extends AndroidViewModel {
    private UserRepository repository;

    /**
     * The default view model factory cannot supply the ApiService argument, so a custom factory
     * must build this.
     */
    public UserViewModel(Application application, ApiService apiService) {
        super(application);
        // Each view model owns its own repository, and every method below delegates to it.
        repository = new UserRepository(application, apiService);
    }

    public void loadUser(long userId) {
        repository.loadUser(userId);
    }

    public LiveData<LoadState> getUser() {
        return repository.getUser();
    }

    /**
     * Takes a user id, not a channel id.
     */
    public void loadChannel(long userId) {
        repository.loadChannel(userId);
    }

    public LiveData<a.a.b.s<Track>> getTracks() {
        return repository.getTracks();
    }

    public void refresh() {
        repository.refresh();
    }
}
