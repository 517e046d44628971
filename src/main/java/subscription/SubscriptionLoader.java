/*
 * Sends a GET for the given user id through HeaderedJsonRequest on the shared queue. Each request
 * then ends in one of the two LoadCallback calls: onSuccess with the subscription object, or
 * onFailure.
 */
package subscription;

import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONObject;

/**
 * Loads the user's current or last subscription from the server.
 */
public abstract class SubscriptionLoader {

    public interface LoadCallback {
        void onSuccess(JSONObject subscription);

        void onFailure();
    }

    /** An answer without a subscription counts as a failure. */
    public static void load(Context context, long userId, LoadCallback callback) {
        // Method 0 is Volley's Request.Method.GET, and the user id is appended directly into the
        // query string.
        HeaderedJsonRequest request = new HeaderedJsonRequest(context, 0,
                "https://api.obnonex.co.in/subscription/?user_id=" + userId, null,
                response -> {
                    // optJSONObject returns null both when the key is missing and when it holds
                    // something that is not an object, so both cases lead to onFailure.
                    JSONObject subscription = response.optJSONObject("subscription");
                    if (subscription != null) {
                        callback.onSuccess(subscription);
                    } else {
                        callback.onFailure();
                    }
                },
                error -> {
                    // Network and HTTP errors are logged and then reported like an answer that has
                    // no subscription, so callers can't tell the two apart.
                    Log.e(SubscriptionLoader.class.getSimpleName(), error.toString());
                    callback.onFailure();
                });
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
