/*
 * Abstract AndroidViewModel that forwards each call to the FeedRepository given at construction,
 * exposing its LiveData streams and actions to the UI.
 */
package app.feed;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.feed2.FeedRepository;

/**
 * View model exposing FeedRepository data to UI elements
 */
public abstract class ChannelViewModel extends AndroidViewModel {
    private FeedRepository repository;

    public ChannelViewModel(Application application, FeedRepository repository) {
        super(application);

        this.repository = repository;
    }

    public void loadChannel(long token) {
        repository.like(token);
    }

    public LiveData getFeed() {
        return repository.getFeedItems();
    }

    /**
     * Despite the name, this returns the repository's load-state LiveData; getHistory likewise
     * returns its refresh state.
     */
    public LiveData getCategories() {
        return repository.getLoadState();
    }

    public LiveData getHistory() {
        return repository.getRefreshState();
    }

    public void refresh() {
        repository.refresh();
    }

    /**
     * Asks the repository for the next page through loadMore; nothing is freed here.
     */
    public void release() {
        repository.loadMore();
    }

    public void search(String query) {
        repository.hideItem(query);
    }
}
