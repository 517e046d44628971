/*
 * Requests one page of the user's feed by position with a GET through the shared request queue,
 * and hands the result to the caller's listeners.
 */
package app.track;

import android.content.Context;

import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Locale;

public abstract class UserFeedApi {

    private static int timeoutMs = 10000;
    private static int maxRetries = 0;

    public static void fetchUserFeed(Context context,
                                     int currIndex,
                                     Response.Listener responseListener,
                                     Response.ErrorListener errorListener) {
        // Locale.ENGLISH keeps the position in ASCII digits whatever the device locale.
        String url = String.format(Locale.ENGLISH, "https://backend.example/feed/user/?position=%d", currIndex);

        Request networkRequest = new HeaderedJsonRequest(context, 0,
                url, null,
                responseListener,
                errorListener);
        // Zero retries with a 10000 ms timeout means a single attempt, so the backoff multiplier
        // has no effect.
        networkRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, 1.0f));
        NetworkClient.getInstance(context).enqueueRequest(networkRequest);
    }

}
