/*
 * Sends a POST to the subscription endpoint with the target app, package id and channel id as
 * JSON. The request is queued on the shared NetworkClient, and results come back through the given
 * Volley listeners.
 */
package app.phonepe;

import android.content.Context;

import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SubscriptionRequests {

    public static void sendSubscription(
            Context context,
            int packageId, String targetApp, String channelId,
            Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener
    ) {
        JSONObject sendJson = new JSONObject();

        // A JSONException is only printed. The request still goes out with whichever fields were
        // put before the failure.
        try {
            sendJson.put("target_app", targetApp);
            sendJson.put("package_id", packageId);
            sendJson.put("channel_id", channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Method code 1 is POST in Volley's Request.Method codes.
        JsonObjectRequest request = new JsonObjectRequest(
                1,
                "https://api.audioapp.example/phonepe/subscription/",
                sendJson,
                listener,
                errorListener
        );

        NetworkClient.getInstance(context)
                .enqueueRequest(request);
    }
}
