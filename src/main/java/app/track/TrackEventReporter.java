/*
 * Reports track events to the backend. reportEventWithCallback builds a JSON body from the track
 * id, the device's ANDROID_ID, the event type and a value. postEvent sends that body as a POST and
 * also logs a Firebase Analytics event named after the type. The optional listener only learns
 * whether the request succeeded or failed.
 */
package app.track;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TrackEventReporter {
    public interface TrackEventListener {
        void onSuccess();
        void onError();
    }
    /**
     * Fire-and-forget variant: it passes a null listener, which postEvent checks before each
     * callback.
     */
    public static void reportEvent(Context context, int trackId, int type, JSONObject value) {
        reportEventWithCallback(context, trackId, type, value, null);
    }
    public static void reportEventWithCallback(Context context,
                                        int trackId, int type,
                                        JSONObject value, TrackEventListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        JSONObject jsonBody = new JSONObject();
        try {
            JSONObject extraFields = new JSONObject();
            jsonBody.put("track_id", trackId);
            jsonBody.put("device_id", androidId);
            jsonBody.put("type", type);
            // JSONObject.put with a null value removes the key, so a null value leaves "value" out
            // of the body. A JSONException is only logged, and the partial body is still posted.
            jsonBody.put("value", value);
            // Play (1) and completed (8) events also report whether earphones are connected
            if(type == 1 || type == 8) {
                extraFields.put("earphone_connected", AppUtils.hasHeadsetOutput(context));
                jsonBody.put("extra_fields", extraFields);
            }
        } catch (JSONException jsonException) {
            Log.e(TrackEventReporter.class.getName(), jsonException.toString());
        }
        postEvent(context, jsonBody, listener);
    }
    public static void postEvent(Context context, JSONObject body, TrackEventListener listener) {
        // 1 is the POST method
        JsonObjectRequest stringRequest = new JsonObjectRequest(
                1,
                "https://api.audioapp.example/track-event/", body,
                new Response.Listener() {
                    // Volley delivers a raw Object; onResponse casts it to JSONObject before this
                    // notifies the listener.
                    public void handleResponse(JSONObject response) {
                        if(listener != null) listener.onSuccess();
                    }

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JSONObject) response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The listener runs before the error is logged; with no listener, only the
                        // log line remains.
                        if(listener != null) listener.onError();
                        Log.e(TrackEventReporter.class.getName(), error.toString());
                    }
                });

        NetworkClient.getInstance(context).enqueueRequest(stringRequest);
        // Analytics logging runs right after enqueueing, without waiting for the server, so it
        // happens even if the request later fails. A missing track_id throws JSONException, which
        // skips only the analytics event.
        try {
            Bundle params = new Bundle();
            params.putLong(FirebaseAnalytics.Param.EXTEND_SESSION, 1L);
            params.putInt(FirebaseAnalytics.Param.ITEM_ID, body.getInt("track_id"));
            // The event name is the boxed type looked up in actionNames; type 8 logs "Completed".
            FirebaseAnalytics.getInstance(context.getApplicationContext())
                    .logEvent((String) TrackAction.actionNames.get(body.get("type")), params);
        } catch (JSONException jsonException) {
            Log.d(TrackEventReporter.class.getSimpleName(), jsonException.toString());
        }
    }
}
