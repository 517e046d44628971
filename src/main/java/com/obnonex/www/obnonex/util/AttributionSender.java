/*
 * Builds a JSON body holding the device's Android ID and the supplied referrer map, and queues it
 * as a Volley request to a fixed attribution endpoint through the shared NetworkClient.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;

public abstract class AttributionSender {
    private static String attributionUrl = "https://api.audioapp.example/attribution/";
    private static String valueKey = "value";

    public static void sendAttribution(Context context, Map referrerInfo) {
        Map<String, Object> json_dict = new HashMap<String, Object>();

        String device_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        json_dict.put("device_id", device_id);

        json_dict.put(valueKey, referrerInfo);

        JSONObject json = new JSONObject(json_dict);

        // Method code 1 is POST in Volley; no response or error listener is passed, so the outcome
        // never reaches the caller.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(1,
                attributionUrl,
                json,
                null,
                null);

        NetworkClient.getInstance(context).enqueueRequest(jsonRequest);
    }
}
