/*
 * Keeps a local copy of one user's track history and feeds it to a paged list. As a PagedList
 * boundary callback, it fetches the first page when the list is empty and the next page when the
 * end is reached, using the upload timestamp of the last item as the cursor. PagingRequestHelper
 * keeps one request of each type in flight and records its outcome. reload fetches the first page
 * outside the helper and reports through status and emptyState, which background threads update
 * with postValue. Each page is stored as Track rows plus one SyncRecord per track tagged with
 * userId.
 */
package app.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.LoadState;

import app.data.SyncRecord;
import app.paging.PagingRequestHelper;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackHistoryRepository extends androidx.paging.PagedList.BoundaryCallback {
    private static String tracksKey = "tracks";

    /**
     * Tracks running and failed INITIAL and AFTER requests. pagedTracks is derived from it.
     */
    private PagingRequestHelper pagedSource;
    private Executor executor;
    private Context context;
    /**
     * status carries LoadState values for reload. emptyState is true when the last first page had
     * no tracks.
     */
    private MutableLiveData status;
    private MutableLiveData emptyState;
    private LiveData pagedTracks;
    private long userId;

    public TrackHistoryRepository(Context context, Executor executor, long userId) {
        this.context = context;
        this.executor = executor;
        this.userId = userId;
        pagedSource = new PagingRequestHelper(executor);
        pagedTracks = LoadState.toLiveData(pagedSource);
        status = new MutableLiveData();
        emptyState = new MutableLiveData();
    }

    /**
     * Runs inside saveInTransaction's transaction. A JSONException is rethrown unchecked so it
     * leaves the transaction block and reaches saveInTransaction, which turns it into an error
     * status. SUCCESS is posted only after both inserts.
     */
    private void replaceTracks(JSONObject response) {
        try {
            ObnonexDatabase.getInstance(context).getUserDao().setFollowing(userId);
            // emptyState is posted before the insert, so observers see it change even if the
            // insert then fails.
            emptyState.postValue(response.getJSONArray(tracksKey).length()==0);
            insertTracks(response.getJSONArray(tracksKey));
            status.postValue(LoadState.SUCCESS);
        } catch (JSONException e) {
            Log.d(TrackHistoryRepository.class.getSimpleName(), e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * A body without "tracks" ends as an error status with no database work. Otherwise the write
     * is moved to the executor.
     */
    private void saveIfPresent(JSONObject response) {
        if (response.has(tracksKey)) {
            executor.execute(()->saveInTransaction(response));
        } else {
            status.postValue(LoadState.fromError("No value for " + tracksKey));
        }
    }

    private void saveInTransaction(JSONObject response) {
        try {
            ObnonexDatabase.getInstance(context)
                    .runInTransaction(()->{ replaceTracks(response);});
        } catch (RuntimeException e) {
            // A RuntimeException built from a cause takes the cause's toString as its message, so
            // the JSON error text reaches the status.
            status.postValue(LoadState.fromError(e.getMessage()));
        }
    }

    /**
     * The network reply arrives on Volley's delivery thread, and handleInitialResponse moves the
     * storage work to the executor.
     */
    private void fetchInitialPage(JSONObject params, PagingRequestHelper.Request.Callback callback) {
        UserTracksApi.fetchUserTracks(context, params,
                response-> handleInitialResponse(callback, (JSONObject) response),
                error->postError(callback, error));
    }

    /**
     * runIfNotRunning drops this call while another AFTER request is in flight, so repeated
     * end-of-list events fetch the page once.
     */
    public void loadAfterPage(TrackListItem itemAtEnd) {
        pagedSource.runIfNotRunning(PagingRequestHelper.RequestType.AFTER,
                ((callback)-> fetchAfterPage(itemAtEnd, callback)));
    }

    private void handleInitialResponse(PagingRequestHelper.Request.Callback callback, JSONObject response) {
        executor.execute(()->insertInitialPage(response, callback));
    }

    private void insertInitialPage(JSONObject response, PagingRequestHelper.Request.Callback callback) {
        if (response.has(tracksKey)) {
            try {
                emptyState.postValue(response.getJSONArray(tracksKey).length()==0);
                // The page's rows go in as one change, and the request counts as done on the main
                // thread, after the empty-list calls of loads that ran before they were in.
                ObnonexDatabase.getInstance(context).runInTransaction(() -> { insertTracks(response.getJSONArray(tracksKey)); return null; });
                new Handler(Looper.getMainLooper()).post(callback::recordSuccess);
            } catch (JSONException e) {
                Log.d(TrackHistoryRepository.class.getSimpleName(), e.toString());
                // fillInStackTrace returns the same exception with its trace reset to this point.
                callback.recordFailure(e.fillInStackTrace());
            }
        } else {
            // A body without "tracks" fails the request and leaves emptyState unchanged.
            callback.recordFailure(new JSONException("No value for " + tracksKey));
        }
    }

    /**
     * Every element is parsed before the first insert, so a bad element throws and nothing from
     * this page is written. Track rows go in first, then the SyncRecord rows, each holding the
     * track id and userId.
     */
    private void insertTracks(JSONArray response) throws JSONException {
        List<SyncRecord> tracks = new ArrayList<>();
        List<Track> latest = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            SyncRecord track = new SyncRecord();
            Track item = Track.fromJson(response.getJSONObject(i));
            track.setPriority(item.getTrackId());
            track.setLastSeen(userId);
            tracks.add(track);
            latest.add(item);
        }
        ObnonexDatabase.getInstance(context).getContentDao().insertAll(latest);
        ObnonexDatabase.getInstance(context).getUserDao().insertAll(tracks);
    }

    /**
     * The cursor is the upload timestamp of the last item shown. A put failure is only logged, and
     * the request then goes out without it.
     */
    private void fetchAfterPage(TrackListItem itemAtEnd, PagingRequestHelper.Request.Callback continuation) {
        JSONObject params  = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("last_timestamp", itemAtEnd.getTrack().getUploadTs());
        } catch (JSONException e) {
            Log.d(TrackHistoryRepository.class.getSimpleName(), e.toString());
        }

        UserTracksApi.fetchUserTracks(context, params,
                response-> handleAfterResponse(continuation, (JSONObject) response),
                error->postAfterError(continuation, error));
    }

    private void handleAfterResponse(PagingRequestHelper.Request.Callback callback, JSONObject response) {
        executor.execute(()->insertAfterPage(response, callback));
    }

    /**
     * Unlike the first page, this write runs outside a transaction. emptyState is not touched, and
     * recordSuccess is called straight from the executor thread.
     */
    private void insertAfterPage(JSONObject response, PagingRequestHelper.Request.Callback callback) {
        if (response.has(tracksKey)) {
            try {
                insertTracks(response.getJSONArray(tracksKey));
                callback.recordSuccess();
            } catch (JSONException e) {
                Log.d(TrackHistoryRepository.class.getSimpleName(), e.toString());
                callback.recordFailure(e.fillInStackTrace());
            }
        } else {
            callback.recordFailure(new JSONException("No value for " + tracksKey));
        }
    }

    @Override
    public void onItemAtEndLoaded(Object itemAtEnd) {
        loadAfterPage((TrackListItem) itemAtEnd);
    }

    /**
     * Casting to TrackListItem picks the typed overload below, which does nothing. Loads at the
     * front therefore fetch no data and do not recurse.
     */
    @Override
    public void onItemAtFrontLoaded(Object itemAtFront) {
        onItemAtFrontLoaded((TrackListItem) itemAtFront);
    }

    /**
     * The first request carries only user_id, with no timestamp cursor.
     */
    @Override
    public void onZeroItemsLoaded() {
        JSONObject params  = new JSONObject();
        try {
            params.put("user_id", userId);
        } catch (JSONException e) {
            Log.d(UserTracksApi.class.getSimpleName(), e.toString());
        }

        pagedSource.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL, (callback)-> fetchInitialPage(params, callback));
    }

    public void onItemAtFrontLoaded(TrackListItem itemAtFront) {

    }

    public LiveData getPagedTracks() {
        return pagedTracks;
    }

    /**
     * The static overloads fail a paging request. The instance postError below only updates status
     * for reload.
     */
    private static void postError(PagingRequestHelper.Request.Callback callback, VolleyError error) {
        callback.recordFailure(error.fillInStackTrace());
    }

    private static void postAfterError(PagingRequestHelper.Request.Callback callback, VolleyError error) {
        callback.recordFailure(error.fillInStackTrace());
    }

    public MutableLiveData getStatus() {
        return status;
    }

    /**
     * reload bypasses the paging helper, so it can run while a paged request is in flight. Its
     * result is reported through status.
     */
    public void reload() {
        status.postValue(LoadState.LOADING);
        JSONObject params  = new JSONObject();
        try {
            params.put("user_id", userId);
        } catch (JSONException e) {
            Log.d(UserTracksApi.class.getSimpleName(), e.toString());
        }
        UserTracksApi.fetchUserTracks(context, params,
                response-> saveIfPresent((JSONObject) response),
                error->postError(error));
    }

    private void postError(VolleyError error) {
        status.postValue(LoadState.fromError(error.getMessage()));
    }

    public MutableLiveData getEmptyState() {
        return emptyState;
    }

    /**
     * Only requests the helper recorded as failed are run again; stored rows are not cleared.
     */
    public void invalidate() {
        pagedSource.retryAllFailed();
    }


}
