/*
 * Exposes feed data and actions to the UI by handing every call straight to its own
 * FeedRepository, which holds the state. Filters are set and cleared in pairs with the same value.
 * The paged list, flat list, load states, channels and stations all come back as LiveData from the
 * repository.
 */
package com.obnonex.www.obnonex.feed;

import androidx.paging.PagedList;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.obnonex.www.obnonex.data.ChannelEntity;
import com.obnonex.www.obnonex.live.LiveStationItem;
import com.obnonex.www.obnonex.repository.FeedRepository;
import com.obnonex.www.obnonex.util.LoadState;

import java.util.List;

public class FeedViewModel extends AndroidViewModel {

    private FeedRepository repository;

    public FeedViewModel(Application application) {
        super(application);
        // The repository gets the application context rather than an activity, since a view model
        // can outlive the screen that created it.
        repository = new FeedRepository(application.getApplicationContext());
    }

    public void setFilterType(int filterType) {
        this.repository.setFilterType(filterType);
    }

    public void setUserFilter(long userId) {
        repository.setUserFilter(userId);
    }

    public void setSearchQuery(String query) {
        this.repository.setSearchQuery(query);
    }

    public LiveData<PagedList<FeedItem>> getFeedItems() {
        return this.repository.getFeedItems();
    }

    /**
     * Takes the value to clear, mirroring setFilterType; what clearing means is decided in the
     * repository.
     */
    public void clearFilterType(int filterType) {
        this.repository.clearFilterType(filterType);
    }

    public void clearUserFilter(long userId) {
        repository.clearUserFilter(userId);
    }

    public void clearSearchQuery(String query) {
        this.repository.clearSearchQuery(query);
    }

    public LiveData<List<FeedItem>> getFeedEntries() {
        return this.repository.getFeedEntries();
    }

    public LiveData<LoadState> getNetworkState() {
        return this.repository.getNetworkState();
    }

    public LiveData<PagedList<FeedItem>> getPagedList() {
        return this.repository.getPagedList();
    }

    public LiveData<LoadState> getRefreshState() {
        return this.repository.getRefreshState();
    }

    public void refresh() {
        this.repository.refresh();
    }

    public void retry() {
        this.repository.retry();
    }

    public LiveData<List<ChannelEntity>> getChannels() {
        return this.repository.getChannelList();
    }

    public LiveData<List<LiveStationItem>> getStations() {
        return this.repository.getLiveStationList();
    }

    public void subscribe(String channelId) {
        this.repository.subscribe(channelId);
    }

    public void unsubscribe(String channelId) {
        this.repository.unsubscribe(channelId);
    }

    /**
     * The action ids differ in type: follow takes a long user id, subscribe a String channel id,
     * and like an int track id.
     */
    public void follow(long userId) {
        repository.follow(userId);
    }

    public void unfollow(long userId) {
        repository.unfollow(userId);
    }

    public void like(int trackId) {
        this.repository.like(trackId);
    }

    public void unlike(int trackId) {
        this.repository.unlike(trackId);
    }
}
