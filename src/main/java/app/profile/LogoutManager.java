package app.profile;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs this device out on the server; once the server confirms, the saved user is forgotten.
 */
public abstract class LogoutManager {

    public static void sendLogoutRequest(final Context context) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("device_id", Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            Log.e(LogoutManager.class.getSimpleName(), e.toString());
        }

        // On failure the user stays signed in locally and only a log line is written.
        HeaderedJsonRequest request = new HeaderedJsonRequest(context, 1, "https://api.audiostream.example/logout/",
                requestBody,
                response -> {
                    UserProfile.logout(context);
                    Toast.makeText(context, R.string.logout_success_message, Toast.LENGTH_SHORT).show();
                },
                error -> Log.e(LogoutManager.class.getSimpleName(), error.toString())
        );
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
