package notification;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONObject;

/**
 * Reads the signed-in user's notification preferences: an object carrying the bitmask under
 * NotificationTypes.KEY. A failure is only logged.
 */
public abstract class NotificationApi {
    static final String URL = "https://api.audiostream.example/notification-preferences/";

    public static void fetch(Context context, Response.Listener<JSONObject> listener) {
        HeaderedJsonRequest request = new HeaderedJsonRequest(context, Request.Method.GET, URL, null,
                listener, error -> Log.e(NotificationApi.class.getSimpleName(), String.valueOf(error)));
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
