/*
 * Builds analytics event payloads and posts them as JSON to a fixed app-event endpoint through the
 * shared NetworkClient queue. sendAppEvent adds the device's ANDROID_ID, a fixed version code, the
 * OS release and the caller's type, event and value. sendButtonEvent wraps a button name into the
 * value map and sends it with type 2 and event 2. Only failed requests are observed, and they are
 * logged.
 */
package app.analytics;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AppEventLogger {
    public static void sendAppEvent(Context context, int type, int event, Map value) {
        final String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        Map putData = new HashMap();
        putData.put("device_id", ANDROID_ID);
        putData.put("version_code", 746);
        putData.put("android_version", Build.VERSION.RELEASE);
        putData.put("event", event);
        putData.put("type", type);
        // A null value is sent as an empty object, so the value key is present in every payload.
        if (value == null) {
            putData.put("value", new HashMap());
        } else {
            putData.put("value", value);
        }

        JSONObject body = new JSONObject(putData);

        String url = "https://api.audio-app.example/app-event/";

        // The response listener is null, so a successful reply is ignored. The lambda takes a
        // VolleyError and only logs failures at debug level.
        HeaderedJsonRequest reportRequest = new HeaderedJsonRequest(context, Request.Method.POST, url,
                body, null, response -> {
                    logResponse(response);
                });
        NetworkClient.getInstance(context).enqueueRequest(reportRequest);
    }

    private static void logResponse(VolleyError response) {
        Log.d(AppEventLogger.class.getSimpleName(), response.toString());
    }

    public static void sendButtonEvent(Context ctx, String button) {
        Map ev = new HashMap();
        ev.put("button", button);
        sendAppEvent(ctx, 2, 2, ev);
    }
}
