/*
 * Fetches a user and one of their tracks in a single GET and stores both. The listener writes the
 * user through the content resolver on the delivery thread, queues the track insert on the
 * database executor, and then calls the caller's callback. Because the insert is only queued, the
 * track row may not exist yet when the callback runs.
 */
package app.track;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserTrackApi {

    /**
     * The "data" field is itself a JSON string and is parsed separately. first_name, last_name and
     * picture are required, while bio, rank and flags fall back to opt defaults. time_created
     * comes from the device clock at insert time, not from the response.
     */
    private static void insertUser(Context context, JSONObject user) throws JSONException {
        JSONObject data = new JSONObject(user.getString("data"));
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", user.getLong("id"));
        contentValues.put("first_name", data.getString("first_name"));
        contentValues.put("last_name", data.getString("last_name"));
        contentValues.put("picture", data.getString("picture"));
        contentValues.put("bio", data.optString("bio"));
        contentValues.put("rank", data.optInt("rank"));
        contentValues.put("flags", user.optString("flags"));
        contentValues.put("time_created", System.currentTimeMillis());
        context.getContentResolver().insert(ObnonexContract.User.CONTENT_URI, contentValues);
        Log.d(UserTrackApi.class.getName(), "User Inserted");
    }

    /**
     * Runs on the database executor. A track that Track.fromJson rejects is logged and not
     * inserted.
     */
    private static void insertTrack(Context context, JSONObject track) {
        Track trackObject = null;
        try {
            trackObject = Track.fromJson(track);
            ObnonexDatabase.getInstance(context).getContentDao().insert(trackObject);
        } catch (JSONException e) {
            Log.d(UserTrackApi.class.getName(), e.toString());
        }
        Log.d(UserTrackApi.class.getName(), "Track Inserted");
    }

    private static void insertTrackAsync(Context context, JSONObject track) {
        ObnonexDatabase.getDatabaseExecutor().execute(()->insertTrack(context, track));
    }

    /**
     * Receives the requested id once both records have been handed off for storage.
     */
    public interface UserTrackFetchCallback {
        void onFetched(int userTrackId);
    }

    public static void fetchUserTrack(Context context, int userTrackId, final UserTrackFetchCallback onFetched) {

        JsonObjectRequest volleyRequest = new JsonObjectRequest(0,
                String.format("https://backend.example/user-track/%s/", userTrackId),
                null,
                new Response.Listener() {
                    public void handleResponse(JSONObject response) {
                        // A null body ends handling with no callback and no log.
                        if (response == null) {
                            return;
                        }
                        // If either object is missing, nothing is stored and onFetched is not
                        // called.
                        if (response.has("user") && response.has("track")) {
                            try {
                                // The user is stored before the track is queued. If the user fails
                                // to parse, no track is queued and onFetched is not called. The track
                                // is parsed first, so a track that fails to parse stores nothing.
                                Track.fromJson(response.getJSONObject("track"));
                                insertUser(context, response.getJSONObject("user"));
                                insertTrackAsync(context, response.getJSONObject("track"));
                                // onFetched is called without a null check, so callers must always
                                // pass a callback.
                                onFetched.onFetched(userTrackId);
                            } catch (JSONException e) {
                                Log.e(UserTrackApi.class.getName(), e.toString());
                            }
                        }
                    }
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JSONObject) response);
                    }
                },
                new Response.ErrorListener() {
                    // Network errors are only logged, and onFetched is not called.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(UserTrackApi.class.getName(), error.toString());
                    }
                });
        NetworkClient.getInstance(context).enqueueRequest(volleyRequest);
    }

}
