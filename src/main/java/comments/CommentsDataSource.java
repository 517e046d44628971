/*
 * Fills the local comment table from the network when the database-backed paged list runs out. The
 * paging library calls onZeroItemsLoaded when the table has nothing for this track or channel, and
 * onItemAtEndLoaded when the last stored row is reached. Each starts one request through
 * PagingRequestHelper, keyed by request type. Responses are written to the database by
 * CommentFetcher.storeComments, and the helper's status is exposed as LiveData through
 * getPagedList.
 */
package comments;

import android.content.Context;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;

import com.android.volley.VolleyError;
import com.obnonex.www.obnonex.util.LoadState;

import app.data.TrackInfo;

import app.paging.PagingRequestHelper;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsDataSource extends PagedList.BoundaryCallback {
    private Context context;
    private PagingRequestHelper pager;
    private Executor executor;
    private LiveData pagedList;
    /**
     * Exactly one target is used: a non-null channelId selects channel comments, and otherwise
     * trackId is used.
     */
    private Integer trackId;
    private String channelId;
    private static String COMMENTS_KEY = "comments";

    public CommentsDataSource(
        @NonNull Context context,
        Executor executor,
        Integer trackId,
        String channelId) {
        this.context = context;
        this.executor = executor;
        this.trackId = trackId;
        this.channelId = channelId;
        this.pager = new PagingRequestHelper(executor);
        // This LiveData is built from the pager's request status through LoadState.toLiveData.
        // CommentsRepository exposes it as network state.
        this.pagedList =
            LoadState.toLiveData(
                pager
            );
    }

    @Override
    public void onItemAtEndLoaded(Object item) {
        loadAfter((TrackInfo) item);
    }

    @Override
    public void onZeroItemsLoaded() {
        pager.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL, callback -> CommentsDataSource.this.fetchInitial(callback));
    }

    public LiveData getPagedList() {
        return pagedList;
    }

    public void loadAfter(@NonNull TrackInfo item) {
        // The item's getPosition holds its created_ts, which becomes last_timestamp, so the server
        // is asked for the page after that comment's timestamp.
        pager.runIfNotRunning(PagingRequestHelper.RequestType.AFTER, callback -> CommentsDataSource.this.fetchAfter(item, callback));
    }

    private void fetchAfter(@NonNull TrackInfo trackInfo, PagingRequestHelper.Request.Callback callback) {
        if (channelId != null) {
            CommentFetcher.fetchChannelComments(context, channelId, trackInfo.getPosition(), this.createCallback(callback));
        } else {
            CommentFetcher.fetchTrackComments(context, trackId, trackInfo.getPosition(), this.createCallback(callback));
        }
    }

    private void fetchInitial(PagingRequestHelper.Request.Callback callback) {
        if (channelId != null) {
            CommentFetcher.fetchChannelComments(context, channelId, null, this.createCallback(callback));
        }
        else {
            CommentFetcher.fetchTrackComments(context, trackId, null, this.createCallback(callback));
        }
    }

    private void fetchRefresh(PagingRequestHelper.Request.Callback callback) {
        if (channelId != null) {
            CommentFetcher.fetchChannelComments(context, channelId, null, this.createCallback(callback));
        }
        else {
            CommentFetcher.fetchTrackComments(context, trackId, null, this.createCallback(callback));
        }
    }

    @AnyThread
    public void refresh() {
        // Refresh uses the INITIAL request type, the same one as the first load, so
        // runIfNotRunning decides whether it runs while that load is still active.
        pager.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL, callback -> CommentsDataSource.this.fetchRefresh(callback));
    }

    public CommentFetcher.FetchListener createCallback(PagingRequestHelper.Request.Callback callback) {
        return new CommentFetcher.FetchListener() {
            @Override
            public void onError(VolleyError error) {
                // fillInStackTrace returns the same VolleyError, so the recorded failure is the
                // original error with a refreshed stack trace.
                callback.recordFailure(error.fillInStackTrace());
                Log.e(CommentFetcher.class.getName(), error.toString());
            }

            @Override
            public void onSuccess(JSONObject response) {
                // A null response, a missing "comments" key or a JSONException records a failure
                // on the callback.
                if (response != null && response.has(COMMENTS_KEY)) {
                    try {
                        // recordSuccess follows storeComments, which only queues the database
                        // write, so the request is marked done before the rows are inserted.
                        CommentFetcher.storeComments(context, response.getJSONArray(COMMENTS_KEY));
                        callback.recordSuccess();
                    } catch (JSONException ex) {
                        Log.e(CommentFetcher.class.getName(), ex.toString());
                        callback.recordFailure(ex);
                    }
                } else {
                    callback.recordFailure(new JSONException("Missing " + COMMENTS_KEY));
                }
            }
        };
    }
}
