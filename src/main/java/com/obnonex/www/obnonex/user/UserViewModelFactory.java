/*
 * Gives ViewModelProvider a UserViewModel built from the application and profile fetcher passed
 * in, since the default factory can only call a no-argument constructor.
 */
package com.obnonex.www.obnonex.user;

import android.app.Application;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.annotation.NonNull;

public class UserViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private Application mApplication;
    private UserProfilesFetcher mUserProfilesFetcher;

    public UserViewModelFactory(Application application, UserProfilesFetcher userProfilesFetcher) {
        mApplication = application;
        mUserProfilesFetcher = userProfilesFetcher;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Builds a UserViewModel whatever class is asked for; the cast throws ClassCastException
        // unless modelClass is UserViewModel or one of its supertypes.
        return modelClass.cast(new UserViewModel(mApplication, mUserProfilesFetcher));
    }
}
