/*
 * Creates a new FeedPageSource on each call of create(), all sharing one entry list, and publishes
 * the newest so observers can follow its status or invalidate it.
 */
package app.feed2;

import app.profile.FollowEntry;
import app.profile.ProfileListFetcher;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import java.util.ArrayList;
import java.util.List;

public class FeedSourceFactory extends DataSource.Factory<Integer, FollowEntry> {

    private ProfileListFetcher repository;
    private MutableLiveData sourceLiveData;
    private List items;

    FeedSourceFactory(ProfileListFetcher repository, ArrayList items) {
        this.repository = repository;
        sourceLiveData = new MutableLiveData();
        this.items = items;
    }

    @Override
    public DataSource<Integer, FollowEntry> create() {
        FeedPageSource source = new FeedPageSource(repository, items);
        // postValue is delivered later on the main thread, so getValue may still return the
        // previous source for a moment.
        sourceLiveData.postValue(source);
        return source;
    }

    public LiveData getLiveData() {
        return sourceLiveData;
    }
}
