/*
 * Deletes a track by sending the server a PUT that sets the track's status field. Only when the
 * server answers with success is the matching row removed from the local track cache. On an error
 * response the cache is left unchanged and the failure is only logged.
 */
package com.obnonex.www.obnonex.track;

import android.content.ContentResolver;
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

public class DeleteTrack {

    private static String ID = "id";
    private static String STATUS = "status";

    public static void execute(final Context context, final int trackId) {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put(STATUS, 2);
        } catch (JSONException e) {
            Log.e(DeleteTrack.class.getName(), e.toString());
        }

        // The track id is appended to the track endpoint with a trailing slash; for example, id 42
        // gives the path track/42/.
        JsonObjectRequest updateTrack =
            new JsonObjectRequest(Request.Method.PUT,
                    String.format("%s/%s/", "https://api.audioapp.example/track", trackId), postParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The cache row is removed only in the success callback, so a failed
                        // request leaves the track in the local list.
                        deleteTrackFromCache(context, trackId);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(DeleteTrack.class.getName(), "Failed to delete track");
                    }
                });
        NetworkClient.getInstance(context).enqueueRequest(updateTrack);
    }

    private static void deleteTrackFromCache(Context context, int trackId) {
        ContentResolver contentResolver = context.getContentResolver();
        // The id is passed as a selection argument rather than written into the where clause. If
        // the track was never cached, no row matches and nothing is deleted.
        contentResolver.delete(ObnonexContract.Track.CONTENT_URI,
                "track_id = ?",
                new String[] {String.valueOf(trackId)});
    }

}
