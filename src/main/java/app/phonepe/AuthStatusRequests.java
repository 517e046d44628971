/*
 * Builds a JSON body holding an auth request id, wraps it in a Volley POST to the auth-status
 * endpoint and queues it on the shared NetworkClient. The response or error goes to the caller's
 * listeners.
 */
package app.phonepe;

import android.content.Context;

import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public abstract class AuthStatusRequests {

    public static void sendAuthStatus(
            Context context,
            String authRequestId, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener
    ) {
        JSONObject sendJson = new JSONObject();

        // If put fails, the exception is only printed and the request is still built and sent with
        // whatever the body holds.
        try {
            sendJson.put("auth_request_id", authRequestId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Method code 1 is Volley's Request.Method.POST.
        JsonObjectRequest request = new JsonObjectRequest(
                1,
                "https://api.audioapp.example/phonepe/auth-status/",
                sendJson,
                listener,
                errorListener
        );

        NetworkClient.getInstance(context)
                .enqueueRequest(request);
    }
}
