/*
 * Lets ViewModelProvider build a ProfileViewModel with an Application and a list fetcher, which
 * the no-argument default factory cannot supply.
 */
package app.profile;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class ProfileViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private Application application;
    private ProfileListFetcher dataSource;

    public ProfileViewModelFactory(Application application, ProfileListFetcher dataSource) {
        this.application = application;
        this.dataSource = dataSource;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Always builds a ProfileViewModel; modelClass.cast throws ClassCastException if any
        // unrelated ViewModel class is requested.
        return (T) modelClass.cast(new ProfileViewModel(application, dataSource));
    }
}
