/*
 * Android view model that creates one DownloadRepository. It forwards downloads, the paged list,
 * both state streams, refresh and retry to it. The repository therefore lives as long as the view
 * model, and the default factory can build it from the Application alone.
 */
package app.track;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

public class DownloadViewModel extends AndroidViewModel {

    private DownloadRepository repository;

    public DownloadViewModel(Application application) {
        super(application);
        repository = new DownloadRepository(application);
    }

    public void download(long episodeId) {
        repository.download(episodeId);
    }

  public LiveData getPagedList() {
        return repository.getPagedList();
  }

  public LiveData getNetworkState() {
        return repository.getNetworkState();
  }

  public LiveData getRefreshState() {
        return repository.getRefreshState();
  }

  public void refresh() {
        repository.refresh();
  }

  public void retry() {
        repository.retry();
  }
}
