/*
 * Mirrors the user's feed into local tables and drives paging from it. As a PagedList boundary
 * callback, it loads position 0 when the list is empty. At the end of the list, it loads the
 * position equal to the number of stored feed rows, and PagingRequestHelper lets only one request
 * of each type run at once. Each feed entry is split into a Track, its User and a FeedUserTrack
 * row. reload fetches position 0 outside the helper, then clears the feed table and reinserts
 * inside one transaction, reporting progress through status.
 */
package app.track;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.LoadState;

import app.data.FeedUserTrack;
import app.data.PlaybackRecord;
import app.paging.PagingRequestHelper;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTracksRepository extends androidx.paging.PagedList.BoundaryCallback {
    private static String userTracksKey = "user_tracks";
    private static String trackKey = "track";
    private static String userKey = "user";
    private static String idKey = "id";
    /**
     * Runs the INITIAL and AFTER requests and records failures. pagedTracks is derived from it.
     */
    private PagingRequestHelper manager;
    private LiveData pagedTracks;
    private Executor executor;
    private Context appContext;
    private MutableLiveData status;

    public UserTracksRepository(Context context, Executor executor) {
        this.appContext = context;
        this.executor = executor;
        manager = new PagingRequestHelper(executor);
        pagedTracks = LoadState.toLiveData(manager);
        status = new MutableLiveData();
    }

    /**
     * Runs inside the transaction. A JSONException posts an error status and is rethrown unchecked
     * so it escapes the transaction block, where saveInTransaction swallows it.
     */
    private void replaceLocalTracks(JSONObject response) {
        try {
            ObnonexDatabase.getInstance(appContext)
                    .getFeedTrackDao().deleteAll();
            insertTracks(response.getJSONArray(userTracksKey));
            status.postValue(LoadState.SUCCESS);
        } catch (JSONException e) {
            Log.d(TrackHistoryRepository.class.getSimpleName(), e.toString());
            status.postValue(LoadState.fromError(e.getMessage()));
            throw new RuntimeException(e);
        }
    }

    /**
     * A body without "user_tracks" ends as an error status, and the stored feed is kept.
     */
    private void saveIfPresent(JSONObject response) {
        if (response.has(userTracksKey)) {
            executor.execute(()->saveInTransaction(response));
        } else {
            status.postValue(LoadState.fromError("missing " + userTracksKey));
        }
    }

    /**
     * Only the wrapped JSONException is absorbed here, because its error status was already
     * posted. Any other RuntimeException propagates out of the executor task.
     */
    private void saveInTransaction(JSONObject response) {
        try {
            ObnonexDatabase.getInstance(appContext)
                    .runInTransaction(()->{ replaceLocalTracks(response);});
        } catch (RuntimeException e) {
            if (!(e.getCause() instanceof JSONException)) {
                throw e;
            }
        }
    }

    /**
     * The first page always starts at position 0.
     */
    private void loadInitial(PagingRequestHelper.Request.Callback callback) {
        UserFeedApi.fetchUserFeed(appContext, 0,
                response-> handleInitialResponse(callback, (JSONObject) response),
                error->postError(callback, error));
    }

    private void handleInitialResponse(PagingRequestHelper.Request.Callback callback, JSONObject response) {
        executor.execute(()->insertInitialPage(response, callback));
    }

    /**
     * The first page is appended without clearing old feed rows and without a transaction.
     * recordSuccess is called on the executor thread.
     */
    private void insertInitialPage(JSONObject response, PagingRequestHelper.Request.Callback callback) {
        if (response.has(userTracksKey)) {
            try {
                insertTracks(response.getJSONArray(userTracksKey));
                callback.recordSuccess();
            } catch (JSONException e) {
                Log.d(UserTracksRepository.class.getSimpleName(), e.toString());
                callback.recordFailure(e.fillInStackTrace());
            }
        } else {
            callback.recordFailure(new JSONException("missing " + userTracksKey));
        }
    }

    /**
     * All entries are parsed before the first write, so a bad entry throws and nothing from the
     * page is stored. Counters at the entry level override those parsed from the nested track, and
     * the user's id is taken from the track's user_id. The writes run as tracks, then users via
     * upsertAll, then feed rows.
     */
    private void insertTracks(JSONArray response) throws JSONException {
        List<User> users = new ArrayList<>();
        List<Track> tracks = new ArrayList<>();
        List<FeedUserTrack> feedTracks = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject feedUserTrack =
                    response.getJSONObject(i);
            JSONObject track =  response.getJSONObject(i).getJSONObject(trackKey);
            JSONObject user = response.getJSONObject(i).getJSONObject(userKey);
            Track trackRecord = Track.fromJson(track);
            trackRecord.setReactionType(feedUserTrack.optInt("reaction_type"));
            trackRecord.setPlaysCount(feedUserTrack.optInt("plays_count"));
            trackRecord.setCommentsCount(feedUserTrack.optInt("comments_count"));
            trackRecord.setLikesCount(feedUserTrack.optInt("likes_count"));
            trackRecord.setSharesCount(feedUserTrack.optInt("shares_count"));
            User userRecord = User.fromJson(user, track.getInt("user_id"));
            FeedUserTrack feedUserTrackRecord = new FeedUserTrack();
            // Feed rows hold only the track id. The position of the next page comes from how many
            // of these rows exist.
            feedUserTrackRecord.setTrackId(track.getInt(idKey));
            users.add(userRecord);
            tracks.add(trackRecord);
            feedTracks.add(feedUserTrackRecord);
        }
        ObnonexDatabase.getInstance(appContext).getContentDao().insertAll(tracks);
        ObnonexDatabase.getInstance(appContext).getUpsertDao().upsertAll(users, true);
        ObnonexDatabase.getInstance(appContext).getFeedTrackDao().insertAll(feedTracks);
    }

    @Override
    public void onItemAtEndLoaded(Object itemAtEnd) {
        // Casting to PlaybackRecord selects the typed overload, so this method does not call
        // itself.
        onItemAtEndLoaded((PlaybackRecord) itemAtEnd);
    }

    @Override
    public void onItemAtFrontLoaded(Object itemAtFront) {
        // Front-boundary events end in the empty overload, so nothing is loaded before the first
        // item.
        onItemAtFrontLoaded((PlaybackRecord) itemAtFront);
    }

    public void onItemAtFrontLoaded(PlaybackRecord itemAtFront) {

    }

    public void onItemAtEndLoaded(PlaybackRecord itemAtEnd) {
        // runIfNotRunning ignores this while an AFTER request is running, so several end events
        // trigger one fetch.
        manager.runIfNotRunning(PagingRequestHelper.RequestType.AFTER, this::loadAfterAsync);
    }

    /**
     * fetchAfterPage reads the row count from the database, so it is moved off the thread that
     * delivered the boundary event.
     */
    private void loadAfterAsync(PagingRequestHelper.Request.Callback callback) {
        executor.execute(()->{
            fetchAfterPage(callback);});
    }

    private void handleAfterResponse(PagingRequestHelper.Request.Callback callback, JSONObject response) {
        executor.execute(()->insertAfterPage(response, callback));
    }

    /**
     * Later pages are appended without a transaction. A missing "user_tracks" key fails the paging
     * request and leaves status unchanged.
     */
    private void insertAfterPage(JSONObject response, PagingRequestHelper.Request.Callback callback) {
        if (response.has(userTracksKey)) {
            try {
                insertTracks(response.getJSONArray(userTracksKey));
                callback.recordSuccess();
            } catch (JSONException e) {
                Log.d(UserTracksRepository.class.getSimpleName(), e.toString());
                callback.recordFailure(e.fillInStackTrace());
            }
        } else {
            callback.recordFailure(new JSONException("missing " + userTracksKey));
        }
    }

    @Override
    public void onZeroItemsLoaded() {
        manager.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL, this::loadInitial);
    }

    private void fetchAfterPage(PagingRequestHelper.Request.Callback callback) {
        // the number of locally stored feed tracks is the next page position
        int lastPosition = ObnonexDatabase.getInstance(appContext)
                .getFeedTrackDao().getCount();
        // With 40 feed rows stored, the request asks for position=40.
        UserFeedApi.fetchUserFeed(appContext, lastPosition,
                response-> handleAfterResponse(callback, (JSONObject) response),
                error->postAfterError(callback, error));
    }

    public LiveData getPagedTracks() {
        return pagedTracks;
    }

    /**
     * The static overloads fail a paging request. The instance postError only updates status for
     * reload.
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
     * reload bypasses the helper, so it can overlap with a paged request. On success it replaces
     * the whole feed table.
     */
    public void reload() {
        status.postValue(LoadState.LOADING);
        UserFeedApi.fetchUserFeed(appContext,0,
                response-> saveIfPresent((JSONObject) response),
                error->postError(error));
    }

    private void postError(VolleyError error) {
        status.postValue(LoadState.fromError(error.getMessage()));
    }

    /**
     * Only requests recorded as failed are rerun; stored rows stay.
     */
    public void invalidate() {
        manager.retryAllFailed();
    }

}
