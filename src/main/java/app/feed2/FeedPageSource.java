package app.feed2;

import app.profile.FollowEntry;
import app.profile.ProfileListFetcher;

import com.obnonex.www.obnonex.util.LoadState;

import g2.u_2;

import h1.k_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every page this source loads is also appended to the shared items list, and q later serves that
 * list back from memory.
 */
public class FeedPageSource extends k_2<Integer, FollowEntry> {

    private ProfileListFetcher repository;
    private List items;
    private Runnable pendingRetry;

    private androidx.lifecycle.v_2 statusLiveData = new androidx.lifecycle.v_2();

    FeedPageSource(ProfileListFetcher repository, List items) {
        this.repository = repository;
        this.items = items;
    }

    /**
     * The Integer key of an entry is its getKey() value.
     */
    public Integer extractId(FollowEntry entry) {
        return entry.getKey();
    }

    @Override
    public Integer j(FollowEntry entry) {
        return extractId(entry);
    }

    @Override
    public void m(final d_2<Integer> params, final a_2<FollowEntry> callback) {
        // Status is LOADING until the response arrives. Success sets LOADED, and failure sets an
        // error state and stores a retry.
        statusLiveData.m(LoadState.LOADING);
        repository.fetchPage(params.a,
                (JSONObject response) -> onInitialLoaded(callback, response),
                (u_2 error) -> onInitialError(params, callback, error)
        );
    }

    private void onInitialLoaded(final a_2<FollowEntry> callback, JSONObject response) {
        statusLiveData.m(LoadState.LOADED);
        List entries = ProfileListFetcher.parseProfiles(response);
        // Entries are added to the shared list first. The callback then gets its own copy, so
        // later edits to items do not change the delivered page.
        items.addAll(entries);
        callback.a(new ArrayList<>(entries));
        // Cleared after success, so a later retry() does not repeat a request that already worked.
        pendingRetry = null;
    }

    private void onInitialError(final d_2<Integer> params, final a_2<FollowEntry> callback, u_2 error) {
        // The retry keeps the same params and callback, so retry() reissues exactly the failed
        // request.
        pendingRetry = () -> retryInitial(params, callback);
        statusLiveData.m(LoadState.error(error.toString()));
    }

    private void retryInitial(final d_2<Integer> params, final a_2<FollowEntry> callback) {
        m(params, callback);
    }

    @Override
    public void o(final d_2<Integer> params, final a_2<FollowEntry> callback) {
        return;
    }

    @Override
    public void q(final c_2<Integer> params, final b_2<FollowEntry> callback) {
        // already loaded entries are served from memory
        if (items.size() > 0) {
            callback.a(new ArrayList<>(items));
            return;
        }
        // Only an empty list reaches the network here, and params are not passed to
        // fetchFirstPage.
        statusLiveData.m(LoadState.LOADING);
        repository.fetchFirstPage(
                (JSONObject response) -> onAfterLoaded(callback, response),
                (u_2 error) -> onAfterError(params, callback, error));
    }

    private void onAfterLoaded(final b_2<FollowEntry> callback, JSONObject response) {
        statusLiveData.m(LoadState.LOADED);
        List entries = ProfileListFetcher.parseProfiles(response);
        items.addAll(entries);
        callback.a(new ArrayList<>(entries));
        pendingRetry = null;
    }

    private void onAfterError(final c_2<Integer> params, final b_2<FollowEntry> callback, u_2 error) {
        pendingRetry = () -> retryAfter(params, callback);
        statusLiveData.m(LoadState.error(error.toString()));
    }

    private void retryAfter(final c_2<Integer> params, final b_2<FollowEntry> callback) {
        q(params, callback);
    }

    public androidx.lifecycle.v_2 getStatus() {
        return statusLiveData;
    }

    /**
     * Does nothing unless a load failed. pendingRetry stays set until a rerun succeeds, so
     * repeated calls keep retrying.
     */
    public void retry() {
        if (pendingRetry == null) {
            return;
        }
        pendingRetry.run();
    }

}
