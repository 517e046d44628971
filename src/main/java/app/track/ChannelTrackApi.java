/*
 * Fetches one channel together with one of its tracks from the backend and stores both locally.
 * fetchChannelTrack sends a GET request through the shared NetworkClient queue. The response
 * listener maps the "channel" object onto a Schedule and the "track" object onto a Track, and
 * queues each insert on the database executor. The caller's callback fires once both inserts are
 * queued, which can be before either has run, so code reacting to it should observe the database
 * rather than read it once.
 */
package app.track;

import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.data.Schedule;

public abstract class ChannelTrackApi {

    /**
     * Called with the requested id after a successful response has been parsed. It is never called
     * for network errors, missing objects or parse failures.
     */
    public interface ChannelFetchCallback {
        void onFetched(int trackId);
    }

    /**
     * Keys read with getString, getInt or getJSONArray throw JSONException when absent, so one
     * missing key aborts the channel before its insert is queued. Keys read with optInt fall back
     * to 0. The log line is written when the insert is queued, not after it runs.
     */
    private static void parseChannel(Context context, JSONObject channel) throws JSONException {
        Schedule schedule = new Schedule();
        schedule.setTitle(channel.getString("id"));
        schedule.setSlug(channel.getString("name"));
        schedule.setDescription(channel.getString("description"));
        schedule.setCategory(channel.getString("img_url"));
        schedule.setDepth(channel.getInt("category"));
        schedule.setVersion(channel.getInt("language"));
        schedule.setRank(channel.getInt("client_flags"));
        schedule.setEpisodes(channel.getInt("creator"));
        schedule.setOffset(channel.optInt("subscribed"));
        schedule.setWeight(channel.optInt("plays_count"));
        schedule.setMaxRetries(channel.optInt("subscribers_count"));
        schedule.setFlags(channel.optInt("comments_count"));
        schedule.setSize(channel.optInt("status"));
        schedule.setScheduleJson(channel.getString("config"));
        schedule.setPageIndex(channel.getInt("price"));
        schedule.setImageUrl(channel.getString("currency"));
        schedule.setLastIndex(channel.optInt("purchased"));
        schedule.setItems(channel.getJSONArray("category_ids"));
        schedule.setEnabled(channel.getInt("premium"));
        schedule.setPriority(channel.getInt("original"));
        schedule.setRemovedFromHistory(channel.getInt("is_removed_from_history"));
        ObnonexDatabase.getDatabaseExecutor().execute(()->insertChannelRecord(context, schedule));
        Log.d(ChannelTrackApi.class.getName(), "Channel Inserted");
    }

    private static void insertChannelRecord(Context context, Schedule schedule) {
        ObnonexDatabase.getInstance(context).getTrackDao2().insert(schedule);
    }

    /**
     * Runs on the database executor. A track that Track.fromJson rejects is logged and dropped,
     * and the exception never reaches fetchChannelTrack.
     */
    private static void insertTrack(Context context, JSONObject track) {
        Track trackObject = null;
        try {
            trackObject = Track.fromJson(track);
            ObnonexDatabase.getInstance(context).getContentDao().insert(trackObject);
        } catch (JSONException e) {
            Log.d(ChannelTrackApi.class.getName(), e.toString());
        }
        Log.d(ChannelTrackApi.class.getName(), "Track Inserted");
    }

    private static void saveTrackAsync(Context context, JSONObject track) {
        ObnonexDatabase.getDatabaseExecutor().execute(()->insertTrack(context, track));
    }

    public static void fetchChannelTrack(Context context, int trackId, final ChannelFetchCallback callback) {

        // Volley method code 0 is a GET, so the request has no body and the id travels in the
        // path.
        JsonObjectRequest volleyRequest = new JsonObjectRequest(0,
                String.format("https://backend.example/channel-track/%s/", trackId),
                null,
                new Response.Listener() {
                    public void handleResponse(JSONObject response) {
                        // A null body ends handling silently, with no callback and no error log.
                        if (response == null) {
                            return;
                        }
                        // Both objects must be present. If either is missing, nothing is stored
                        // and the callback is not called.
                        if (response.has("channel") && response.has("track")) {
                            try {
                                // The channel is parsed first, so a JSONException from it skips
                                // the track and the callback.
                                parseChannel(context, response.getJSONObject("channel"));
                                saveTrack(context, response.getJSONObject("track"));
                                if (callback != null) {
                                    callback.onFetched(trackId);
                                }
                            } catch (JSONException e) {
                                Log.e(ChannelTrackApi.class.getName(), e.toString());
                            }
                        }
                    }
                    // The listener is raw, so Volley hands over an Object. JsonObjectRequest
                    // delivers a JSONObject, which the cast relies on.
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JSONObject) response);
                    }
                },
                new Response.ErrorListener() {
                    // Errors are only logged and the callback is not told, so a caller cannot tell
                    // a failed fetch from one still pending.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(ChannelTrackApi.class.getName(), error.toString());
                    }
                });
        NetworkClient.getInstance(context).enqueueRequest(volleyRequest);
    }

    /**
     * Package-visible entry point that reuses the executor-based insert for track JSON obtained
     * elsewhere.
     */
    static void saveTrack(Context context, JSONObject track) {
        saveTrackAsync(context, track);
    }

}
