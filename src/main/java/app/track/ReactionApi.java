package app.track;

import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.util.NetworkClient;

import g2.p_2;

import h2.i_2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReactionApi {

    private static String trackIdKey = "track_id";
    private static String typeKey = "type";

    public static void sendReaction(Context context, int trackId, int reactionType,
                                    p_2.b_2 responseListener,
                                    p_2.a_2 errorListener) {

        JSONObject params = new JSONObject();
        try {
            params.put(trackIdKey, trackId);
            params.put(typeKey, reactionType);
        } catch (JSONException e) {
            // A failed put is only logged, so the request is still sent with whatever keys were
            // added.
            Log.e(ReactionApi.class.getName(), e.toString());
        }

        // Nothing is written to the local database here. Callers get the outcome only through the
        // two listeners.
        i_2 volleyRequest = new i_2(1,
                "https://backend.example/reaction/",
                params,
                responseListener,
                errorListener);
        NetworkClient.getInstance(context).enqueueRequest(volleyRequest);
    }

}
