/*
 * POSTs the caller's params as a JSON body to the user-tracks endpoint through the shared queue
 * and leaves response handling to the listeners. TrackHistoryRepository uses it for both the first
 * page and later pages.
 */
package app.track;

import android.content.Context;

import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

public abstract class UserTracksApi {

    private static int timeoutMs = 10000;
    private static int maxRetries = 0;

    public static void fetchUserTracks(Context context,
                                       JSONObject params,
                                       Response.Listener responseListener,
                                       Response.ErrorListener errorListener) {

        Request networkRequest = new HeaderedJsonRequest(context, 1,
        "https://backend.example/user-tracks/v1/",
                params,
                responseListener,
                errorListener);
        // A 10000 ms timeout with zero retries gives each call a single attempt.
        networkRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, 1.0f));
        NetworkClient.getInstance(context).enqueueRequest(networkRequest);
    }

}
