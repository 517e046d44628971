/*
 * Posts a report as JSON to a fixed endpoint, queued on the shared NetworkClient, with an
 * entity_type code and the attributes map under value. Unlike the app-event logger, it uses a
 * plain JsonObjectRequest, adds no device fields, and leaves success and error handling to the
 * caller's listeners.
 */
package app.analytics;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class ReportEventSender {

    public static void sendReportEvent(Context context, int entityType, Map attributes, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Map putData = new HashMap();
        putData.put("entity_type", entityType);
        putData.put("value", attributes);
        JSONObject body = new JSONObject(putData);

        String url = "https://api.audio-app.example/report-event/";

        JsonObjectRequest reportRequest = new JsonObjectRequest(Request.Method.POST, url,
                body, listener, errorListener);
        NetworkClient.getInstance(context).enqueueRequest(reportRequest);
    }
}
