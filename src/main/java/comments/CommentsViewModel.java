/*
 * View model that builds a CommentsRepository for one track or channel from the application and
 * passes through its network state, paged list and refresh. Its extra constructor arguments mean
 * it must be created through a custom factory.
 */
package comments;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

public class CommentsViewModel extends AndroidViewModel {
    private CommentsRepository repository;

    public CommentsViewModel(@NonNull Application application, Integer trackId, String channelId) {
        super(application);
        this.repository = new CommentsRepository(application, trackId, channelId);
    }

    public LiveData<com.obnonex.www.obnonex.util.LoadState> getNetworkState() {
        return repository.getNetworkState();
    }

    public LiveData<androidx.paging.PagedList> getPagedList() {
        return repository.getPagedList();
    }

    public void refresh() {
        this.repository.refresh();
    }
}
