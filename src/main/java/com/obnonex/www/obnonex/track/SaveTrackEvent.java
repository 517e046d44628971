/*
 * Reports a playback or user event for a track to the server and logs a matching analytics event.
 * The POST body carries the track id, the device's ANDROID_ID, an event type and a free-form
 * value. An optional listener is told whether the server accepted the request.
 */
package com.obnonex.www.obnonex.track;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveTrackEvent {
    public final static String TRACK_ID = "track_id";
    public final static String DEVICE_ID = "device_id";
    public final static String TYPE = "type";
    public final static String VALUE = "value";

    /**
     * onSave runs when the server replies and onError when Volley reports a failure; neither runs
     * if no listener is given.
     */
    public interface SaveTrackEventListener {
        void onSave();
        void onError();
    }

    /**
     * Fire-and-forget form that passes a null listener.
     */
    public static void execute(Context parentContext, int trackId, int type, String value){
        execute(parentContext, trackId, type, value, null);
    }

    public static void execute(final Context parentContext, int trackId, final int type, final String value,
                               final SaveTrackEventListener listener){
        // ANDROID_ID is read from secure settings on each call and sent as device_id.
        String android_id = Settings.Secure.getString(parentContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        //Prepare post parameters
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put(TRACK_ID, trackId);
            reqBody.put(DEVICE_ID, android_id);
            reqBody.put(TYPE, type);
            reqBody.put(VALUE, value);
        } catch (JSONException je){
            Log.e(SaveTrackEvent.class.getName(), je.toString());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.podcast-app.example/track-event/",
                reqBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null)
                    listener.onSave();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onError();
                Log.e(SaveTrackEvent.class.getName(), error.toString());
            }
        });

        NetworkClient.getInstance(parentContext).enqueueRequest(request);
        // The analytics event is logged right after enqueueing, before the server replies, so it
        // is recorded even if the POST later fails. Its name is looked up from type through
        // Track.EVENT_TO_NAME.
        FirebaseAnalytics.getInstance(parentContext.getApplicationContext())
                .logEvent(Track.EVENT_TO_NAME.get(type), null);
    }
}
