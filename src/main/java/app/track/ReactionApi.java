/*
 * Posts a reaction of a given type for a track to the backend. The caller's response and error
 * listeners are handed straight to Volley, so the caller handles both outcomes.
 */
package app.track;

import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReactionApi {

    /**
     * Keys of the JSON body that sendReaction builds.
     */
    private static String trackIdKey = "track_id";
    private static String typeKey = "type";

    public static void sendReaction(Context context, int trackId, int reactionType,
                                    Response.Listener responseListener,
                                    Response.ErrorListener errorListener) {

        JSONObject params = new JSONObject();
        try {
            params.put(trackIdKey, trackId);
            params.put(typeKey, reactionType);
        } catch (JSONException e) {
            Log.e(ReactionApi.class.getName(), e.toString());
        }

        // Volley method code 1 is a POST, and the JSON body holds track_id and type.
        JsonObjectRequest volleyRequest = new JsonObjectRequest(1,
                "https://backend.example/reaction/",
                params,
                responseListener,
                errorListener);
        NetworkClient.getInstance(context).enqueueRequest(volleyRequest);
    }

}
