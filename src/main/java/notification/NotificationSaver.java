/*
 * Posts the given payload to the same URL that NotificationApi reads from, through the shared
 * queue; a failure is only logged.
 */
package notification;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONObject;

/** Sends the whole notification preference mask to be saved; the answer is not read. */
public abstract class NotificationSaver {

    public static void save(Context context, JSONObject payload) {
        // The empty success listener gives the caller no confirmation, and the payload goes
        // exactly as the caller built it.
        HeaderedJsonRequest request = new HeaderedJsonRequest(context, Request.Method.POST, NotificationApi.URL,
                payload, response -> { },
                error -> Log.e(NotificationSaver.class.getSimpleName(), String.valueOf(error)));
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
