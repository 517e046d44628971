/*
 * Blocking and unblocking share one path that differs only in the type value and the success
 * message. A confirmed change shows a toast and then refetches the user through UserFetcher.
 */
package app.profile;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocks or unblocks a user for the signed-in user (POST blocked/{id}/ with type 1 or 0), then
 * refetches that user so the profile shows the new state.
 */
public abstract class UserBlocker {

    public static void blockUser(Context context, long userId) {
        send(context, userId, 1, R.string.user_blocked);
    }

    public static void unblockUser(Context context, long userId) {
        send(context, userId, 0, R.string.user_unblocked);
    }

    private static void send(final Context context, final long userId, int type, final int message) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
        } catch (JSONException e) {
            Log.e(UserBlocker.class.getName(), e.toString());
        }
        // Locale.ENGLISH makes %d format the id with ASCII digits whatever the device locale is.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                String.format(Locale.ENGLISH, "https://api.audiostream.example/blocked/%d/", userId), body,
                response -> {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    // The refetch follows the toast, so the profile updates only after the server
                    // has confirmed the change.
                    UserFetcher.fetchUser(context, userId);
                },
                error -> Toast.makeText(context, R.string.problem_processing_request, Toast.LENGTH_SHORT).show());
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
