/*
 * Sends a share request for one track. A JSON body holding the title is posted to the share
 * endpoint, with the track id in the path, through the shared NetworkClient queue.
 */
package app.track;

import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ShareTrackRequest {
    private static String TITLE_KEY = "title";
    private static String SHARE_TRACK_URL = "https://api.audioapp.example/share-track";

    public static void shareTrack(
            Context context,
            String title,
            int id,
            Response.Listener responseListener,
            Response.ErrorListener errorListener) {
        JSONObject jsonBody = new JSONObject();
        try {
            // A JSONException here is only logged, and the request is still sent with whatever the
            // body holds.
            jsonBody.put(TITLE_KEY, title);
        } catch (JSONException jsonException) {
            Log.e(ShareTrackRequest.class.getName(), jsonException.toString());
        }

        // 1 is the POST method
        HeaderedJsonRequest stringRequest =
                new HeaderedJsonRequest(
                        context, 1,
                        String.format(Locale.ENGLISH, "%s/%d/", SHARE_TRACK_URL, id),
                        jsonBody,
                        responseListener, errorListener);
        // Enqueuing returns at once, and the outcome reaches the caller only through the two
        // listeners. For id 7 the URL ends in "/share-track/7/".
        NetworkClient.getInstance(context).enqueueRequest(stringRequest);
    }
}
