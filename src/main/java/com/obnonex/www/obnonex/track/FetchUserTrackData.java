/*
 * Fetches one track together with its owner from a per-track endpoint and caches both through the
 * content resolver. The user row is inserted first and the track row second, and the caller's
 * listener is told the track id only after both inserts. If either object is missing, a field
 * fails to parse, or the request fails, the listener is never called.
 */
package com.obnonex.www.obnonex.track;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchUserTrackData {

    private static final String USER = "user";
    private static final String TRACK = "track";
    private static final String DATA = "data";

    /**
     * Callback for callers that must wait until the track row exists before reading it back.
     */
    public interface FetchUserTrackDataListener {
        void onFetch(int trackId);
    }

    /**
     * The track id is formatted into the URL path, so 42 requests user-track/42/.
     */
    public static void execute(final Context parentContext, final int trackId,
                               final FetchUserTrackDataListener listener){
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, String.format(
                "https://api.podcast-app.example/user-track/%s/", trackId), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Both "user" and "track" must be present; otherwise the response is
                        // dropped with no log and no callback.
                        if (response != null && response.has(USER) && response.has(TRACK)){
                            try {
                                loadUserDataToCache(parentContext, response.getJSONObject(USER));
                                loadTrackDataToCache(parentContext, response.getJSONObject(TRACK));
                                // Runs only if neither loader threw, so callers can rely on both
                                // rows being inserted.
                                listener.onFetch(trackId);
                            } catch (JSONException je){
                                Log.e(FetchUserTrackData.class.getName(), je.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(FetchUserTrackData.class.getName(), error.toString());
            }
        });
        NetworkClient.getInstance(parentContext).enqueueRequest(request);
    }

    /**
     * Builds and inserts a single user row. The "data" value is read as text and parsed again as
     * JSON before the profile fields are taken from it.
     */
    private static void loadUserDataToCache(Context parentContext, JSONObject userObject)
            throws JSONException {
        JSONObject data = new JSONObject(userObject.getString(DATA));
        ContentValues cv = new ContentValues();
        cv.put("user_id", userObject.getLong("id"));
        cv.put("first_name", data.getString("first_name"));
        cv.put("last_name", data.getString("last_name"));
        cv.put("picture", data.getString("picture"));
        // bio and rank are optional: a missing bio is stored as an empty string and a missing rank
        // as 0, while name and picture are required.
        cv.put("bio", data.optString("bio"));
        cv.put("rank", data.optInt("rank"));
        cv.put("time_created", System.currentTimeMillis());

        parentContext.getContentResolver()
                .insert(ObnonexContract.User.CONTENT_URI, cv);
        Log.d(FetchUserTrackData.class.getName(), "User Inserted");
    }

    /**
     * Builds and inserts a single track row. Unlike the notice loader, it copies the server's
     * counters and reaction, defaulting each to 0 when absent.
     */
    private static void loadTrackDataToCache(Context parentContext, JSONObject trackObject)
            throws JSONException {
        ContentValues cv = new ContentValues();
        cv.put("track_id", trackObject.getInt("id"));
        cv.put("title", trackObject.getString("title"));
        cv.put("upload_ts", trackObject.getInt("upload_ts"));
        cv.put("url", trackObject.getString("url"));
        // The track table keeps duration and state in object_metadata, as FetchUserTrackList does.
        cv.put("object_metadata", new JSONObject().put("duration", trackObject.getInt("duration"))
                .put("state", trackObject.getInt("state")).toString());
        cv.put("status", trackObject.getInt("status"));
        cv.put("user_id", trackObject.getInt("user_id"));
        // Tracks from this endpoint always belong to a user, so the type is fixed to USER and
        // user_id is required.
        cv.put("type", Track.Type.USER);
        cv.put("time_created", System.currentTimeMillis());
        cv.put("flags", trackObject.optInt("flags"));

        cv.put("plays_count", trackObject.optInt("plays_count"));
        cv.put("comments_count", trackObject.optInt("comments_count"));
        cv.put("reaction_type", trackObject.optInt("reaction_type"));
        cv.put("likes_count", trackObject.optInt("likes_count"));

        cv.put("video_url", trackObject.optString("video_url", null));
        // Tags are flattened the same way as in the list loaders: ["a","b"] becomes a,b.
        cv.put("tags", trackObject.getJSONArray("tags").join(",").replaceAll("\"", ""));

        parentContext.getContentResolver()
                .insert(ObnonexContract.Track.CONTENT_URI, cv);
        Log.d(FetchUserTrackData.class.getName(), "Track Inserted");
    }
}
