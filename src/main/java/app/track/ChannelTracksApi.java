/*
 * Downloads the track list for a channel and replaces that channel's stored tracks with it.
 * fetchChannelTracks adds the device id to the caller's params, POSTs them, and parses the
 * "tracks" array of the response into Track objects. The write then runs on the database executor
 * as one transaction: it deletes the rows matching the request's channel_id and inserts the new
 * list. The optional refresh layout, loading view and error view are updated from the listeners so
 * a screen can show progress and failure.
 */
package app.track;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obnonex.www.obnonex.data.Track;

public abstract class ChannelTracksApi {

    /**
     * The whole array is parsed before anything is written, so a JSONException on any element (for
     * example a missing "url" or "object_metadata") leaves the stored tracks untouched. optInt and
     * optDouble keys take the default given, or 0 when none is given.
     */
    private static void parseTracks(Context context, JSONArray tracks, JSONObject params) throws JSONException {
        List<Track> parsedTracks = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            Track track = new Track();
            JSONObject trackJson = tracks.getJSONObject(i);
            track.setTrackId(trackJson.getInt("id"));
            track.setTitle(trackJson.getString("title"));
            track.setUploadTs(trackJson.getInt("upload_ts"));
            track.setStatus(trackJson.getInt("status"));
            track.setFlags(trackJson.getInt("flags"));
            track.setChannelId(trackJson.getString("channel_id"));
            track.setReactionType(trackJson.optInt("reaction_type"));
            track.setPlaysCount(trackJson.optInt("plays_count"));
            track.setCommentsCount(trackJson.optInt("comments_count"));
            track.setLikesCount(trackJson.optInt("likes_count"));
            track.setSharesCount(trackJson.optInt("shares_count"));
            // A missing video_url is stored as null.
            track.setVideoUrl(trackJson.optString("video_url", null));
            track.setWeight(trackJson.optDouble("weight", 0.0));
            track.setTimeSpent(trackJson.optInt("time_spent", 0));
            track.setObjectMetadata(trackJson.getJSONObject("object_metadata"));
            track.setUrl(trackJson.getString("url"));
            track.setLanguage(trackJson.optInt("language", 1));
            track.setPosition(trackJson.optInt("position", 0));
            track.setPriceInCoins(trackJson.optInt("price_in_coins", 0));
            track.setPurchased(trackJson.optInt("purchased", 0));
            // JSONArray.join quotes string elements, so ["rock","pop"] first becomes "rock","pop",
            // and stripping the quotes stores rock,pop.
            track.setTags(trackJson.getJSONArray("tags").join(",").replaceAll("\"", ""));

            parsedTracks.add(track);
        }
        // An empty list skips the write entirely, so a response with no tracks keeps whatever was
        // stored for the channel.
        if (parsedTracks.size() > 0) {
            ObnonexDatabase.getDatabaseExecutor()
                    .execute(()->replaceTracksInTransaction(context, params, parsedTracks));
        }
    }

    /**
     * Running the delete and the insert in one transaction keeps readers from seeing the channel
     * with no tracks between the two steps.
     */
    private static void replaceTracksInTransaction(Context context, JSONObject params, List<Track> parsedTracks) {
        ObnonexDatabase database =
                ObnonexDatabase.getInstance(context);
        database
                .runInTransaction(()->{
                    replaceChannelTracks(database, params, parsedTracks);
                });
    }

    private static void replaceChannelTracks(ObnonexDatabase database, JSONObject params, List<Track> parsedTracks) {
        // The channel to clear comes from the request params, not from the parsed tracks, so
        // params must hold the same channel_id that the returned tracks belong to.
        database.getContentDao()
                .deleteByName(params.optString("channel_id"));
        database.getContentDao().insertAll(parsedTracks);
    }

    public static void fetchChannelTracks(Context context, JSONObject params,
                                          SwipeRefreshLayout refreshLayout,
                                          final View loadingView,
                                          final View errorView) {
        // The caller's params object is modified in place. The same object later decides which
        // rows are deleted.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            params.put("device_id", deviceId);
        } catch (JSONException e) {
            Log.e(ChannelTracksApi.class.getName(), e.toString());
        }

        // Volley method code 1 is a POST, and params travels as the JSON body.
        Request networkRequest = new HeaderedJsonRequest(context, 1,
                "https://backend.example/channel-tracks/v2/",
                params,
                new Response.Listener() {
                    // Parsing runs on the thread Volley delivers responses on. Only the database
                    // write is moved to the executor.
                    public void handleResponse(JSONObject response) {
                        if (response != null) {
                            if (response.has("tracks")) {
                                try {
                                    parseTracks(context, response.getJSONArray("tracks"), params);
                                } catch (JSONException e) {
                                    Log.e(ChannelTracksApi.class.getName(), e.toString());
                                    // Parse failures are also reported to Firebase Crashlytics,
                                    // while network errors below are only logged.
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        }
                        // The loading view and the refresh indicator are cleared whether or not
                        // the body parsed. The error view is changed only by the error listener.
                        if (loadingView !=null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        if (refreshLayout !=null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JSONObject) response);
                    }
                },

                new Response.ErrorListener() {
                    // On a network failure the progress indicators stop, the error view is made
                    // visible, and the stored tracks are left as they were.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (refreshLayout !=null) {
                            refreshLayout.setRefreshing(false);
                        }

                        if (loadingView != null)
                            loadingView.setVisibility(View.GONE);
                        if (errorView != null){
                            errorView.setVisibility(View.VISIBLE);
                        }
                        Log.e(ChannelTracksApi.class.getName(), error.toString());
                    }
                });
        NetworkClient.getInstance(context).enqueueRequest(networkRequest);
    }

}
