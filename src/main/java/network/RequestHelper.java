/*
 * Builds a JSON body from the station id, the device's ANDROID_ID, the event type and the given
 * value object. It then posts the body with Volley through the shared NetworkClient queue. The
 * four-argument overload sends the same request with no listener.
 */
package network;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.live.SaveLiveEvent;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a live station listen event (a play, or stored listen time) to live-event/. The listener,
 * when given, hears the server's answer; errors are only logged.
 */
public abstract class RequestHelper {

    public static void sendEvent(Context context, int stationId, int type, JSONObject value) {
        sendEvent(context, stationId, type, value, null);
    }

    public static void sendEvent(Context context, int stationId, int type, JSONObject value,
                                 Response.Listener<JSONObject> listener) {
        // Read again on each call and sent as the device identifier.
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        JSONObject body = new JSONObject();
        try {
            body.put(SaveLiveEvent.STATION_ID, stationId);
            body.put(SaveLiveEvent.DEVICE_ID, androidId);
            body.put(SaveLiveEvent.TYPE, type);
            body.put("value", value);
        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still sent with whatever fields
            // were put before the failure.
            Log.e(RequestHelper.class.getName(), e.toString());
        }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.audiostream.example/live-event/",
                body,
                response -> {
                    // The listener may be null, in which case the server's answer is dropped.
                    if (listener != null) listener.onResponse(response);
                },
                error -> Log.e(RequestHelper.class.getName(), error.toString())
        );
        // The method returns once the request is queued; the listener runs later, and only on
        // success.
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
