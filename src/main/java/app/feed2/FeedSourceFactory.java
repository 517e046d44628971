package app.feed2;

import app.profile.FollowEntry;
import app.profile.ProfileListFetcher;

import androidx.lifecycle.LiveData;

import h1.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Every source it creates receives the same items list, so loaded and edited entries outlive a
 * replaced source.
 */
public class FeedSourceFactory extends e_2.c_2<Integer, FollowEntry> {

    private ProfileListFetcher repository;
    private androidx.lifecycle.v_2 sourceLiveData;
    private List items;

    FeedSourceFactory(ProfileListFetcher repository, ArrayList items) {
        this.repository = repository;
        sourceLiveData = new androidx.lifecycle.v_2();
        this.items = items;
    }

    @Override
    public e_2<Integer, FollowEntry> b() {
        FeedPageSource source = new FeedPageSource(repository, items);
        // Publishing the newest source lets the view model reach its status and retry().
        sourceLiveData.m(source);
        return source;
    }

    public LiveData getLiveData() {
        return sourceLiveData;
    }
}
