/*
 * Sends a reaction of a given type on a track as a POST with a body holding track_id and type. The
 * caller's listeners receive the server reply or the error directly.
 */
package com.obnonex.www.obnonex.track;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public class Reaction {

    private static String TRACK_ID = "track_id";
    private static String TYPE = "type";

    /**
     * Runs and returns at once; a JSONException while building the body is only logged, and the
     * request is still enqueued.
     */
    public static void execute(final Context context, int trackId, int type,
                               final Response.Listener<JSONObject> listener,
                               final Response.ErrorListener errorListener) {
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put(TRACK_ID, trackId);
            reqBody.put(TYPE, type);
        }catch (JSONException e) {
            Log.e(Reaction.class.getName(), e.toString());
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.podcast-app.example/reaction/", reqBody,
                listener, errorListener);
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
