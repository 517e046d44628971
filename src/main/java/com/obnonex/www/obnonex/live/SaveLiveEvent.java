/*
 * Reports a live station event for this device as a fire-and-forget POST carrying station_id,
 * device_id and type.
 */
package com.obnonex.www.obnonex.live;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveLiveEvent {

    public static final String STATION_ID = "station_id";
    public static final String DEVICE_ID = "device_id";
    public static final String TYPE = "type";

    public static void execute(final Context context, int liveStationId, int eventType) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        JSONObject jsonObject = new JSONObject();
        // A failed put is only logged; the request still goes out with whatever fields were added.
        try {
            jsonObject.put(STATION_ID, liveStationId);
            jsonObject.put(DEVICE_ID, androidId);
            jsonObject.put(TYPE, eventType);
        } catch (JSONException e) {
            Log.e(SaveLiveEvent.class.getName(), e.toString());
        }
        // Success is ignored and errors are only logged, so the caller never learns whether the
        // event was stored.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.audiostream.example/live-event/",
                jsonObject,
                response -> {

                },
                error -> Log.e(SaveLiveEvent.class.getName(), error.toString())
        );
        NetworkClient.getInstance(context).enqueueRequest(jsonObjectRequest);
    }
}
