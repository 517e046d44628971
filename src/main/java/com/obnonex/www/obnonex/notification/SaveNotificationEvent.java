/*
 * Reports a notification event to the backend's notification-event endpoint. execute flattens the
 * given bundle into JSON, wraps it with the type code, event code and ANDROID_ID, and queues a
 * POST on the shared NetworkClient. The response is ignored and errors are only logged.
 */
package com.obnonex.www.obnonex.notification;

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

public class SaveNotificationEvent {
    private static final String DEVICE_ID = "device_id";
    private static final String TYPE = "type";
    private static final String EVENT = "event";
    private static final String VALUE = "value";

    /**
     * Make a POST request to the notification-event endpoint to
     * log a notification event.
     *
     * @param extras the data sent to the client for the notification
     */
    public static void execute(Context context, int type, int event, Bundle extras) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject json = new JSONObject();
        // extras must not be null, since its keySet is iterated; a key whose value JSONObject
        // rejects is logged and left out while the other keys are kept.
        for(String key : extras.keySet()) {
            try {
                json.put(key, extras.get(key));
            } catch (JSONException e) {
                Log.e(SaveNotificationEvent.class.getName(), e.toString());
            }
        }
        JSONObject params = new JSONObject();
        try {
            params.put(TYPE, type);
            params.put(DEVICE_ID, deviceId);
            params.put(EVENT, event);
            // The bundle goes out as a JSON string inside value rather than as a nested object, so
            // the server receives the serialized text of json.
            params.put(VALUE, json.toString());
        } catch (JSONException e) {
            // A failure here is logged and the request is still sent with whatever fields were
            // added before it.
            Log.e(SaveNotificationEvent.class.getName(), e.toString());
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.audiostories.example/notification-event/",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Do nothing
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(SaveNotificationEvent.class.getName(), error.toString());
                    }
                }
        );

        NetworkClient.getInstance(context).enqueueRequest(jsonObjectRequest);
    }
}
