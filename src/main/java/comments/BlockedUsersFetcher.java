/*
 * Fetches the blocked-user list for one user with a single GET and passes the raw JSON response or
 * the Volley error to the caller's BlockedListener. Nothing is parsed or stored here.
 */
package comments;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.Locale;

import org.json.JSONObject;

public abstract class BlockedUsersFetcher {
    public interface BlockedListener {
        void onError(VolleyError error);
        void onSuccess(JSONObject response);
    }

    public static void fetchBlocked(Context context, int userId, BlockedListener listener) {
        // Locale.ENGLISH keeps the %d user id in ASCII digits whatever the device locale. The
        // request has no body (null) and is queued on the shared NetworkClient, so the listener
        // fires asynchronously.
        JsonObjectRequest request = new JsonObjectRequest(
            Request.Method.GET,
            String.format(Locale.ENGLISH,
                "https://api.audio-service.example/blocked/%d/",
                userId
            ),
            null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    listener.onSuccess(response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onError(error);
                }
            }
        );
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
