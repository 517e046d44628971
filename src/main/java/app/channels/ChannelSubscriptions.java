/*
 * Sends subscribe and unsubscribe requests for one channel and reports progress through
 * SubscriptionCallback. Each public call first reports a pending code and then posts a one-element
 * subscription list. On success the requested action is reported as changed. On failure the
 * callback is told the request finished, and then the opposite action is reported as pending.
 */
package app.channels;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;
import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelSubscriptions {
    public interface SubscriptionCallback {
        void onPending(String channel_id, int action);
        void onRequestFinished();
        void onSubscriptionChanged(String channel_id, int action);
    }

    public static void subscribe(Context context, String channel_id, SubscriptionCallback callback) {
        // Reports pending code -2 before the request, then sends action 1, and on failure reports
        // 0. For "abc" the body is {"subscriptions":[{"channel_id":"abc","type":1}]}.
        callback.onPending(channel_id, -2);
        sendSubscriptionChange(context,
                channel_id,
                1,
                0,
                callback);
    }

    public static void unsubscribe(Context context, String channel_id, SubscriptionCallback callback) {
        // The reverse of subscribe: pending code -1, request action 0 and rollback action 1.
        callback.onPending(channel_id, -1);
        sendSubscriptionChange(context,
                channel_id,
                0,
                1,
                callback);
    }

    /**
     * Subscribe or unsubscribe based on action.
     * If the request fails, the rollback action is reported as pending.
     */
    private static void sendSubscriptionChange(Context context, String channel_id,
                                        int action, int rollback_action,
                                        SubscriptionCallback callback) {

        // A single channel is wrapped in a one-element list, so the batch request builder can be
        // used.
        List<String> requests = Arrays.asList(channel_id);
        sendSubscriptionRequest(context,
                requests,
                action,
                (response) -> {
                    notifySuccess(callback, channel_id, action, (JSONObject) response);
                },
                (error) -> {
                    notifyFailure(callback, channel_id, rollback_action, error);
                });
    }

    /**
     * On success only onSubscriptionChanged is called, and onRequestFinished is called only on the
     * failure path.
     */
    private static void notifySuccess(
            SubscriptionCallback callback, String channel_id, int action, JSONObject response) {
        // change subscription state
        callback.onSubscriptionChanged(channel_id, action);
    }

    private static void notifyFailure(
            SubscriptionCallback callback, String channel_id, int start_action, VolleyError error) {
        // inform failure
        callback.onRequestFinished();
        // Callers get onRequestFinished first and then the rollback action as pending.
        callback.onPending(channel_id, start_action);
    }

    public static void sendSubscriptionRequest(Context context, List<String> requests, int action,
                                               Response.Listener responseListener,
                                               Response.ErrorListener errorListener) {
        JSONArray array = new JSONArray();
        // An entry whose put throws is logged and left out, and the rest of the batch is still
        // sent.
        for (String request: requests) {
            JSONObject temp = new JSONObject();
            try {
                temp.put("channel_id", request);
                temp.put("type", action);
                array.put(temp);
            } catch (JSONException e) {
                Log.e(ChannelSubscriptions.class.getName(), e.toString());
            }
        }
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("subscriptions", array);
        } catch (JSONException e) {
            Log.e(ChannelSubscriptions.class.getName(), e.toString());
        }

        // method 1 is POST
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(1,
                "https://api.service.example/channel-subscription/",
                jsonRequest,
                responseListener,
                errorListener);
        NetworkClient.getInstance(context).enqueueRequest(jsonObjectRequest);
    }
}
