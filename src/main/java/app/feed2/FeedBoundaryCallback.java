/*
 * Refills a database-backed paged feed from the network. When the list is empty it fetches offset
 * 0, and when the end is reached it fetches from the number of stored raw rows; refresh clears and
 * refills the tables in one transaction. Each network response is moved to the database executor,
 * where parseFeedResponse writes channel, user and track rows and hands the array to the
 * subclass's storeFeedsInDb. A PagingRequestHelper gates the paging requests and is the source of
 * their status, while a separate LiveData reports the refresh.
 */
package app.feed2;

import app.paging.PagingRequestHelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;

import app.api.FeedRequest;
import app.data.FeedItemHolder;
import app.data.Schedule;
import app.feed.CategoryIds;

import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.LoadState;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.PagedList;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses decide how the raw feed rows are stored, cleared and counted; the count is also sent
 * as the offset of each end-of-list request.
 */
public abstract class FeedBoundaryCallback extends PagedList.BoundaryCallback {

    private Context context;

    private String url;
    private Executor executor;

    /**
     * JSON key of the numeric id, read from both track and channel objects.
     */
    private static String idKey = "id";

    /**
     * State of the refresh started by loadInitialAsync; the paging requests report through
     * pagedList instead.
     */
    private final MutableLiveData loadState;
    private PagingRequestHelper dataSource;
    /**
     * Status derived from the request helper, not the pages themselves; it is what getPagedList
     * exposes.
     */
    private LiveData pagedList;


    private static String reactionTypeKey = "reaction_type";
    private static String likesCountKey = "likes_count";
    private static String sharesCountKey = "shares_count";
    private static String metadataKey = "metadata";
    private static String typeKey = "type";
    private static String trackKey = "track";
    private static String channelKey = "channel";
    private static String userKey = "user";

    /**
     * Top-level array of the response; a response without it fails parsing as a whole.
     */
    private static String feedKey = "feed";

    public FeedBoundaryCallback(Context context, Executor executor, String url) {
        this.context = context;
        this.executor = executor;
        this.url = url;
        // The helper runs the paging requests; pagedList is derived from it, not from the
        // database.
        dataSource = new PagingRequestHelper(executor);
        pagedList = LoadState.toLiveData(dataSource);
        loadState = new MutableLiveData();
    }

    public LiveData getPagedList() {
        return pagedList;
    }

    public MutableLiveData getLoadState() {
        return loadState;
    }

    public abstract void storeFeedsInDb(JSONArray items, Context context);
    public abstract void clearStoredFeeds(Context context);
    public abstract int countStoredFeeds(Context context);

    /**
     * Parsing and inserting run on the database executor rather than on the thread that delivered
     * the response, and the helper is told of success from there.
     */
    private void onBackgroundBefore(final PagingRequestHelper.Request.Callback callback, final JSONObject response) {
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            saveAndNotifyBefore(response, callback);
        });
    }

    private void saveAndNotifyBefore(final JSONObject response, final PagingRequestHelper.Request.Callback callback) {
        parseFeedResponse(response, context);
        callback.onSuccess();
    }

    /**
     * fillInStackTrace returns the same error object, so the helper records the Volley error
     * itself as the failure.
     */
    private static void failBefore(final PagingRequestHelper.Request.Callback callback, VolleyError error) {
        callback.onFailure(error.fillInStackTrace());
    }

    /**
     * runIfIdle is given the AFTER type; the request itself is started by scheduleBefore, using
     * the stored-row count as its offset.
     */
    public void onItemAtEnd(FeedItemHolder itemAtEnd) {
        dataSource.runIfIdle(PagingRequestHelper.RequestType.AFTER,
                (final PagingRequestHelper.Request.Callback callback) -> scheduleBefore(callback));
    }

    /**
     * Loads at the front of the list land here and fetch nothing, since pages are only appended at
     * the end.
     */
    public void onZeroItemsLoaded(FeedItemHolder itemAtFront) {}


    /**
     * Keeps only items whose type is in CategoryIds and is 1 or 12. One of those without
     * metadata.track.track is skipped and removed from the array, so storeFeedsInDb skips it too.
     * Any other JSONException aborts the whole response and nothing is inserted, because every
     * insert follows the loop; it then returns false.
     */
    public boolean parseFeedResponse(final JSONObject response, final Context context) {

        List<Track> tracks = new ArrayList<>();
        List<Schedule> channels = new ArrayList<>();
        List<User> users = new ArrayList<>();
        try {
            JSONArray dataArray = response.getJSONArray(FeedBoundaryCallback.feedKey);
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject feedItem = dataArray.getJSONObject(i);

                int type = feedItem.getInt(FeedBoundaryCallback.typeKey);
                if (!CategoryIds.categoryIds.contains(type)) {
                    continue;
                }

                // only feed types 1 and 12 are stored here
                if (type != 1 &&
                        type != 12) {
                    continue;
                }

                JSONObject metadata = feedItem.optJSONObject(FeedBoundaryCallback.metadataKey);
                JSONObject id = metadata == null ? null : metadata.optJSONObject(FeedBoundaryCallback.trackKey);
                JSONObject item = id == null ? null : id.optJSONObject(FeedBoundaryCallback.trackKey);
                if (item == null) {
                    // Decrementing i keeps the loop on the element that shifted into this slot.
                    // With items A, B, C and B lacking a track, B is removed, i goes back to 0,
                    // and the loop's increment lands on C, now at index 1.
                    dataArray.remove(i--);
                    continue;
                }


                // A user object beside the track wins over a channel, so only one of the two is
                // read per item. The user id is taken from the track itself, and a missing
                // last_name or following becomes an empty string or 0.
                if (id.has(FeedBoundaryCallback.userKey)) {
                    JSONObject userObject = id.getJSONObject(FeedBoundaryCallback.userKey);
                    User user = new User();
                    user.setUserId(item.getInt("user_id"));
                    user.setFirstName(userObject.getString("first_name"));
                    user.setLastName(userObject.optString("last_name"));
                    user.setPicture(userObject.getString("picture"));
                    user.setFollowing(userObject.optInt("following"));

                    users.add(user);

                } else if (id.has(FeedBoundaryCallback.channelKey)) {
                    // Required channel fields use get and abort the whole response when absent;
                    // subscribed, price and client_flags fall back to 0.
                    JSONObject channel = id.getJSONObject(FeedBoundaryCallback.channelKey);
                    Schedule s = new Schedule();
                    s.setTitle(channel.getString(FeedBoundaryCallback.idKey));
                    s.setSlug(channel.getString("name"));
                    s.setCategory(channel.getString("img_url"));
                    s.setOffset(channel.optInt("subscribed"));
                    s.setDepth(channel.getInt("category"));
                    s.setPageIndex(channel.optInt("price"));
                    s.setRank(channel.optInt("client_flags"));
                    s.setItems(channel.getJSONArray("category_ids"));
                    s.setEnabled(channel.getInt("premium"));
                    s.setPriority(channel.getInt("original"));
                    s.setFlags(channel.getInt("is_removed_from_history"));
                    channels.add(s);

                }

                // A track row is written for every kept item, whether or not a user or channel was
                // found.
                Track t = new Track();
                t.setTrackId(item.getInt(FeedBoundaryCallback.idKey));
                t.setTitle(item.getString("title"));
                t.setUploadTs(item.getInt("upload_ts"));
                t.setUrl(item.getString("url"));
                t.setStatus(item.getInt("status"));
                t.setFlags(item.getInt("flags"));
                // isNull is true both for a missing key and for a JSON null, so either one leaves
                // an empty channel id rather than the text null.
                t.setChannelId(item.isNull("channel_id") ? "" : item.optString("channel_id"));
                t.setUserId(item.optInt("user_id"));
                // Reaction and counter fields come from the outer metadata.track object, not the
                // nested track. plays_count is required there; the others default to 0.
                t.setReactionType(id.optInt(FeedBoundaryCallback.reactionTypeKey));
                t.setPlaysCount(id.getInt("plays_count"));
                t.setCommentsCount(id.optInt("comments_count"));
                t.setLikesCount(id.optInt(FeedBoundaryCallback.likesCountKey));
                t.setSharesCount(id.optInt(FeedBoundaryCallback.sharesCountKey));
                // Unlike the other optional strings, a missing video_url stays null.
                t.setVideoUrl(item.optString("video_url", null));
                t.setWeight(item.optDouble("weight", 0.0));
                t.setTimeSpent(item.optInt("time_spent", 0));
                t.setObjectMetadata(item.getJSONObject("object_metadata"));
                t.setType(item.getInt("type"));
                t.setPosition(item.optInt("position", 0));
                t.setPriceInCoins(item.optInt("price_in_coins", 0));
                t.setPurchased(item.optInt("purchased", 0));
                // Tags are joined and stripped of quotes: the array ["rock","live"] joins to
                // "rock","live" and becomes rock,live.
                t.setTags(item.getJSONArray("tags").join(",").replaceAll("\"", ""));

                tracks.add(t);

            }
            // Inserts run in this order: channels, users, tracks, then the raw rows.
            // storeFeedsInDb receives the array, including items skipped above for their type.
            ObnonexDatabase db = ObnonexDatabase.getInstance(context);
            db.getTrackDao2().insertAll(channels);
            db.getUpsertDao().insertAll(users);
            db.getContentDao().insertAll(tracks);
            storeFeedsInDb(dataArray, context);
            // true is returned only after every insert, including the subclass's, has run.
            return true;
        } catch (JSONException exception) {
            // Only the exception text is logged; callers see just the false result.
            Log.e(FeedBoundaryCallback.class.getName(), exception.toString());
            return false;
        }
    }

    /**
     * Starts a refresh on the executor; the caller returns at once and follows progress through
     * getLoadState.
     */
    public void loadInitialAsync() {
        executor.execute(this::loadInitialInBackground);
    }

    private void loadInitialInBackground() {
        ObnonexDatabase db = ObnonexDatabase.getInstance(this.context);
        // A refresh only runs while raw feed rows are stored; with an empty table nothing is
        // fetched and the load state keeps its previous value.
        if (countStoredFeeds(context) == 0) {
            return;
        }
        loadState.postValue(LoadState.LOADING);
        // A refresh always asks for the first page, offset 0.
        FeedRequest.fetch(context, url, 0,
                (response) -> onInitialResponse(db, response),
                (error) -> onInitialError(error));
    }

    private void onInitialResponse(ObnonexDatabase db, JSONObject response) {
        // The response callback only hands off; the clear, parse and inserts run on the database
        // executor.
        ObnonexDatabase.getDatabaseExecutor().execute(() -> saveInTransaction(db, response));
    }

    /**
     * Any IllegalStateException out of the transaction, including the malformed-response one,
     * becomes an error state carrying its message.
     */
    private void saveInTransaction(ObnonexDatabase db, JSONObject response) {
        try {
            db.runInTransaction(() -> {
                saveInitialResponse(response);
            });
        } catch (IllegalStateException e) {
            loadState.postValue(LoadState.error(e.getMessage()));
        }
    }

    /**
     * Clearing before parsing makes the refresh replace the stored rows instead of appending to
     * them. LOADED is set only after both steps; a response that can't be parsed throws, which
     * rolls the clear back.
     */
    private void saveInitialResponse(JSONObject response) {
        clearStoredFeeds(this.context);
        if (!parseFeedResponse(response, context)) {
            throw new IllegalStateException("Malformed feed response");
        }
        loadState.postValue(LoadState.LOADED);
    }

    /**
     * setValue, unlike the postValue calls elsewhere, must be called on the main thread, so this
     * relies on FeedRequest delivering errors there.
     */
    private void onInitialError(VolleyError error) {
        loadState.setValue(LoadState.error(error.getMessage()));
    }

    /**
     * Asks the helper to re-run its failed requests; no request is stopped.
     */
    public void cancelLoad() {
        dataSource.retryFailed();
    }

    /**
     * Requested as INITIAL through runIfIdle; requestAfter then fetches offset 0.
     */
    @Override
    public void onZeroItemsLoaded() {
        dataSource.runIfIdle(PagingRequestHelper.RequestType.INITIAL,
                (final PagingRequestHelper.Request.Callback callback) -> requestAfter(callback));
    }


    /**
     * The paging library passes plain Objects; the cast throws ClassCastException for anything but
     * a FeedItemHolder.
     */
    @Override
    public void onItemAtEndLoaded(final Object itemAtEnd) {
        onItemAtEnd((FeedItemHolder)itemAtEnd);
    }

    /**
     * Routes to the empty one-argument overload, so reaching the front never triggers a fetch.
     */
    @Override
    public void onItemAtFrontLoaded(final Object itemAtFront) {
        onZeroItemsLoaded((FeedItemHolder)itemAtFront);
    }

    /**
     * The fetch is started from the executor so that countStoredFeeds, a database count, runs
     * there rather than on the calling thread.
     */
    private void scheduleBefore(final PagingRequestHelper.Request.Callback callback) {
        executor.execute(() -> {
            requestBefore(callback);
        });
    }

    private void requestBefore(final PagingRequestHelper.Request.Callback callback) {
        ObnonexDatabase.getInstance(this.context);
        // the number of stored feed items is the offset of the next page
        FeedRequest.fetch(this.context, this.url, countStoredFeeds(context),
                (response) -> onBackgroundBefore(callback, response),
                (error) -> failBefore(callback, error));
    }

    /**
     * Always fetches the first page; its rows are added to whatever is already stored, without
     * clearing.
     */
    private void requestAfter(final PagingRequestHelper.Request.Callback callback) {
        FeedRequest.fetch(this.context, this.url, 0,
                (response) -> onBackgroundAfter(callback, response),
                (error) -> failAfter(callback, error));
    }

    /**
     * Same hand-off as onBackgroundBefore, but the save runs inside a transaction and success is
     * reported on the main thread.
     */
    private void onBackgroundAfter(final PagingRequestHelper.Request.Callback callback, final JSONObject response) {
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            saveAndNotifyAfter(response, callback);
        });
    }

    private void saveAndNotifyAfter(final JSONObject response, final PagingRequestHelper.Request.Callback callback) {
        // The page's rows go in as one change, and the request counts as done on the main thread,
        // after the empty-feed calls of loads that ran before they were in.
        ObnonexDatabase.getInstance(context).runInTransaction(() -> parseFeedResponse(response, context));
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    /**
     * Same reporting as failBefore, used for the INITIAL requests.
     */
    private static void failAfter(final PagingRequestHelper.Request.Callback callback, VolleyError error) {
        callback.onFailure(error.fillInStackTrace());
    }
}
