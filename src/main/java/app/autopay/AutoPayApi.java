/*
 * Sends the cancel-autopay request as a POST with params as the JSON body, and folds Volley's two
 * listeners into one ResponseCallback: the parsed response on success, or a logged error followed
 * by a bare onFailure.
 */
package app.autopay;

import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONObject;

/**
 * Asks the server to stop the autopay of the user's subscription.
 */
public abstract class AutoPayApi {

    public interface ResponseCallback {
        void onSuccess(JSONObject response);

        void onFailure();
    }

    public static void cancelAutoPay(Context context, JSONObject params, ResponseCallback callback) {
        // Method 1 is Volley's Request.Method.POST.
        HeaderedJsonRequest request = new HeaderedJsonRequest(context, 1,
                "https://api.obnonex.co.in/subscription/cancel-autopay/", params,
                response -> callback.onSuccess(response),
                error -> {
                    Log.e(AutoPayApi.class.getSimpleName(), error.toString());
                    // The error is only logged, and the callback gets no detail about it.
                    callback.onFailure();
                });
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
