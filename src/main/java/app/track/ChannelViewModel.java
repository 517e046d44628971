/*
 * Android view model for one channel id. It creates a ChannelRepository once, so the paged list
 * and state streams survive configuration changes. Each getter returns the repository's LiveData,
 * and refresh and retry are forwarded unchanged. The constructor needs an id, so instances come
 * from ChannelViewModelFactory rather than the default factory.
 */
package app.track;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import com.obnonex.www.obnonex.util.LoadState;

public class ChannelViewModel extends AndroidViewModel {

    private ChannelRepository repository;

    public ChannelViewModel(Application application,
                             long id) {
        super(application);
        repository = new ChannelRepository(application, id);
    }

    public LiveData<Boolean> getInitialState() {
        return repository.getInitialState();
    }

    public LiveData<LoadState> getNetworkState() {
        return repository.getNetworkState();
    }

    public LiveData<PagedList> getPagedList() {
        return repository.getPagedList();
    }

    public LiveData<LoadState> getRefreshState() {
        return repository.getRefreshState();
    }

    public void refresh() {
        repository.refresh();
    }

    public void retry() {
        repository.retry();
    }
}
