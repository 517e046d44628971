/*
 * Sends notification analytics events to a fixed endpoint. buildEventJson packs the event type and
 * code, the device's ANDROID_ID, and a Bundle flattened to a JSON string. report sends that body
 * as is, while logEvent adds a timestamp first. sendEvent posts the body through the shared
 * NetworkClient queue and only logs failures.
 */
package notifications;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationEventReporter {

    /**
     * Fire-and-forget: the method returns as soon as the request is queued.
     */
    public static void report(Context context, int type, int event, Bundle data) {

        JSONObject jsonBody = buildEventJson(context, type, event, data);

        sendEvent(context, jsonBody);
    }


    /**
     * As report, for an event logged later off the notification path: the body also carries the
     * time the event happened (NotificationLoggerWorker stamps it when it queues the work).
     */
    public static void logEvent(Context context, int type, int event, Bundle data, long timestamp) {
        JSONObject jsonBody = buildEventJson(context, type, event, data);
        try {
            jsonBody.put("timestamp", timestamp);
        } catch (JSONException e) {
            Log.e(NotificationEventReporter.class.getName(), e.toString());
        }
        sendEvent(context, jsonBody);
    }


    /**
     * POST through Volley. The response body is ignored and an error is only logged, with no retry
     * here.
     */
    public static void sendEvent(Context context, JSONObject body) {

        String url = "https://api.audiostream.example/notification-event/";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener()  {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(NotificationEventReporter.class.getName(), error.toString());
            }
        });

        NetworkClient.getInstance(context).enqueueRequest(request);
    }


    public static JSONObject buildEventJson(Context context, int type, int event, Bundle data) {

        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        JSONObject dataObj = new JSONObject();

        // A null Bundle yields an empty object, serialized as "{}". A key whose value
        // JSONObject.put rejects is logged and left out, and the other keys are kept.
        if (data != null) {
            for (String key : data.keySet()) {
                try {
                    dataObj.put(key, data.get(key));

                } catch (JSONException e) {
                    Log.e(NotificationEventReporter.class.getName(), e.toString());
                }
            }
        }


        JSONObject json = new JSONObject();

        try {
            json.put("type", type);
            json.put("device_id", deviceId);
            json.put("event", event);
            // value holds the data as a string rather than a nested object; for example, a Bundle
            // with track_id 3 gives value "{\"track_id\":3}".
            json.put("value", dataObj.toString());

        } catch(JSONException e) {
            Log.e(NotificationEventReporter.class.getName(), e.toString());
        }

        return json;
    }

}
