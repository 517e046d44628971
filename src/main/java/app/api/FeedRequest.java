/*
 * Builds the URL of one feed page and queues it as a GET. It reads the device's ANDROID_ID,
 * appends it and the offset as query parameters, and hands a HeaderedJsonRequest to the shared
 * NetworkClient queue, which later calls listener or errorListener.
 */
package app.api;

import android.content.Context;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.Response;

import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.Locale;

import org.json.JSONObject;

/**
 * One page of a remote feed: a GET of url with the device and the offset of the first item.
 */
public abstract class FeedRequest {
    public static void fetch(Context context, String url, int offset,
                             Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale is. The "?" expects
        // url to have no query string yet; offset 20 gives url?device_id=<id>&offset=20.
        String pageUrl = String.format(Locale.ENGLISH, "%s?device_id=%s&offset=%d",
                url, androidId, offset);
        HeaderedJsonRequest request = new HeaderedJsonRequest(context, Request.Method.GET, pageUrl,
                null, listener, errorListener);
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
