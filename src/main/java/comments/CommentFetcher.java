/*
 * Builds comment-list URLs for a track or a channel, issues the GET, and turns a returned JSON
 * array into TrackInfo rows in the local database. The fetch methods pick the first-page URL when
 * lastTimestamp is null and the paged URL otherwise. They then share fetchComments, which only
 * relays the raw response or error to the FetchListener. The caller invokes storeComments
 * separately with the parsed array; it maps each object onto TrackInfo setters and hands the whole
 * list to the database executor.
 */
package comments;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClient;

import app.data.TrackInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommentFetcher {
    /**
     * Each format takes the track or channel id. The paged forms also take the created_ts of the
     * last loaded comment as last_timestamp.
     */
    static String TRACK_URL = "https://api.audio-service.example/track-comments/?track_id=%d";
    static String TRACK_PAGE_URL =
        "https://api.audio-service.example/track-comments/?track_id=%d&last_timestamp=%d";
    static String CHANNEL_URL = "https://api.audio-service.example/channel-comments/?channel_id=%s";
    static String CHANNEL_PAGE_URL =
        "https://api.audio-service.example/channel-comments/?channel_id=%s&last_timestamp=%d";

    public interface FetchListener {
        void onError(VolleyError error);
        void onSuccess(JSONObject response);
    }

    public static void fetchTrackComments(Context context,
                                          int trackId,
                                          Integer lastTimestamp,
                                          FetchListener listener) {
        String url;
        // Example: trackId 7 with lastTimestamp 1000 gives track_id=7&last_timestamp=1000, while a
        // null lastTimestamp gives only track_id=7.
        if (lastTimestamp != null) {
            url = String.format(Locale.ROOT, TRACK_PAGE_URL, trackId, lastTimestamp);
        } else {
            url = String.format(Locale.ROOT, TRACK_URL, trackId);
        }
        fetchComments(context, url, listener);
    }

    public static void fetchChannelComments(Context context,
                                            String channelId,
                                            Integer lastTimestamp,
                                            FetchListener listener) {
        String url;
        if (lastTimestamp != null) {
            url = String.format(Locale.ROOT, CHANNEL_PAGE_URL, channelId, lastTimestamp);
        } else {
            url = String.format(CHANNEL_URL, channelId);
        }
        fetchComments(context, url, listener);
    }

    /**
     * Called only from the database executor task in storeComments, and insertAll receives the
     * whole batch in one call.
     */
    @WorkerThread
    private static void saveComments(Context context, List<TrackInfo> comments) {
        ObnonexDatabase database = ObnonexDatabase.getInstance(context);
        database.getCommentDao()
            .insertAll(comments);
    }

    public static void storeComments(Context context, JSONArray result) throws JSONException {
        List<TrackInfo> comments = new ArrayList<>();
        // Any missing required key read with getString or getInt throws JSONException before the
        // save is scheduled, so nothing from this page is stored.
        for (int i = 0; i < result.length(); i++) {
            JSONObject jsonComment = result.getJSONObject(i);
            // user_data is read as text and parsed into its own JSONObject before the name and
            // picture are taken from it.
            JSONObject userData = new JSONObject(jsonComment.getString("user_data"));
            String userName =
                String.format("%s %s",
                    userData.getString("first_name"),
                    userData.getString("last_name"));

            TrackInfo comment = new TrackInfo();
            // Server fields land in differently named TrackInfo properties. id goes to rating,
            // body to album, flags to bitrate, user_id to year, track_id to duration, channel_id
            // to artist and created_ts to position. picture goes to url, parent_comment_id to
            // timestamp, mentions to codec and the full name to genre. Other code relies on this
            // mapping, for example getPosition for paging.
            comment.setRating(jsonComment.getInt("id"));
            comment.setAlbum(
                jsonComment.getString("body")
            );
            comment.setBitrate(jsonComment.getInt("flags"));
            comment.setYear(
                jsonComment.getInt("user_id")
            );
            // The opt reads fall back to defaults instead of throwing. A channel comment without
            // track_id, a track comment without channel_id, or a top-level comment without
            // parent_comment_id still parses.
            comment.setDuration(jsonComment.optInt("track_id"));
            comment.setArtist(jsonComment.optString("channel_id"));
            comment.setPosition(jsonComment.getInt("created_ts"));
            comment.setUrl(
                userData.getString("picture")
            );
            comment.setTimestamp(
                jsonComment.optLong("parent_comment_id")
            );
            comment.setCodec(
                jsonComment.getString("mentions")
            );
            comment.setGenre(userName);
            comments.add(comment);
        }
        // An empty array schedules no write. Otherwise the insert runs later on the executor, so
        // storeComments returns before the rows exist.
        if (comments.size() > 0) {
            ObnonexDatabase.getDatabaseExecutor()
                .execute(() -> CommentFetcher.saveComments(context, comments));
        }
    }

    private static void fetchComments(Context context,
                                      String url,
                                      FetchListener listener) {
        JsonObjectRequest request =
            new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onSuccess(response);
                    }
                },
                new Response.ErrorListener(

                ) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(error);
                    }
                }
            );

        NetworkClient.getInstance(context)
            .enqueueRequest(request);
    }
}
