/*
 * Serves follow entries to the paging library, keyed by each entry's own key. The first load
 * returns every entry already held in the shared list, or fetches the first page when that list is
 * empty. Later loads fetch the page after the last key, and nothing is ever loaded before. Each
 * fetched page is appended to the shared list so that a replacement source starts from it. A
 * failed load is kept as a retry action, and load status is published through a LiveData.
 */
package app.feed2;

import app.profile.FollowEntry;
import app.profile.ProfileListFetcher;

import com.obnonex.www.obnonex.util.LoadState;

import com.android.volley.VolleyError;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.ItemKeyedDataSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedPageSource extends ItemKeyedDataSource<Integer, FollowEntry> {

    private ProfileListFetcher repository;
    /**
     * Shared with the factory and the view model. It outlives this source, so after invalidation
     * the next source's loadInitial serves it from memory.
     */
    private List items;
    /**
     * Re-runs the last failed load with its original params and callback. It is null while nothing
     * has failed and is cleared by every successful load.
     */
    private Runnable pendingRetry;

    private MutableLiveData statusLiveData = new MutableLiveData();

    FeedPageSource(ProfileListFetcher repository, List items) {
        this.repository = repository;
        this.items = items;
    }

    public Integer extractId(FollowEntry entry) {
        return entry.getKey();
    }

    @Override
    public Integer getKey(FollowEntry entry) {
        return extractId(entry);
    }

    @Override
    public void loadAfter(final LoadParams<Integer> params, final LoadCallback<FollowEntry> callback) {
        statusLiveData.postValue(LoadState.LOADING);
        // params.key is the key of the last item shown, supplied through getKey.
        repository.fetchPage(params.key,
                (JSONObject response) -> onInitialLoaded(callback, response),
                (VolleyError error) -> onInitialError(params, callback, error)
        );
    }

    private void onInitialLoaded(final LoadCallback<FollowEntry> callback, JSONObject response) {
        statusLiveData.postValue(LoadState.LOADED);
        List entries = ProfileListFetcher.parseProfiles(response);
        items.addAll(entries);
        // The page is added to the shared list first and a copy is passed on, so later edits of
        // the shared list don't change the page already delivered.
        callback.onResult(new ArrayList<>(entries));
        pendingRetry = null;
    }

    private void onInitialError(final LoadParams<Integer> params, final LoadCallback<FollowEntry> callback, VolleyError error) {
        pendingRetry = () -> retryInitial(params, callback);
        statusLiveData.postValue(LoadState.error(error.toString()));
    }

    private void retryInitial(final LoadParams<Integer> params, final LoadCallback<FollowEntry> callback) {
        loadAfter(params, callback);
    }

    @Override
    public void loadBefore(final LoadParams<Integer> params, final LoadCallback<FollowEntry> callback) {
        // Nothing is ever prepended; the list only grows at its end.
        return;
    }

    @Override
    public void loadInitial(final LoadInitialParams<Integer> params, final LoadInitialCallback<FollowEntry> callback) {
        // already loaded entries are served from memory
        if (items.size() > 0) {
            // The whole cached list is returned in one result, whatever size params requests.
            callback.onResult(new ArrayList<>(items));
            return;
        }
        statusLiveData.postValue(LoadState.LOADING);
        repository.fetchFirstPage(
                (JSONObject response) -> onAfterLoaded(callback, response),
                (VolleyError error) -> onAfterError(params, callback, error));
    }

    private void onAfterLoaded(final LoadInitialCallback<FollowEntry> callback, JSONObject response) {
        statusLiveData.postValue(LoadState.LOADED);
        List entries = ProfileListFetcher.parseProfiles(response);
        items.addAll(entries);
        callback.onResult(new ArrayList<>(entries));
        pendingRetry = null;
    }

    private void onAfterError(final LoadInitialParams<Integer> params, final LoadInitialCallback<FollowEntry> callback, VolleyError error) {
        pendingRetry = () -> retryAfter(params, callback);
        statusLiveData.postValue(LoadState.error(error.toString()));
    }

    private void retryAfter(final LoadInitialParams<Integer> params, final LoadInitialCallback<FollowEntry> callback) {
        loadInitial(params, callback);
    }

    public MutableLiveData getStatus() {
        return statusLiveData;
    }

    /**
     * Does nothing unless the last load failed.
     */
    public void retry() {
        if (pendingRetry == null) {
            return;
        }
        pendingRetry.run();
    }

}
