/*
 * Logs this device out on the server, identifying it by the Android secure ID. On success it
 * refreshes the channel list, clears the stored user identity and confirms with a toast. Errors
 * are only logged, so a failed logout leaves the local identity in place.
 */
package com.obnonex.www.obnonex.user;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.channel.FetchChannelList;
import com.obnonex.www.obnonex.util.Util;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserLogout {

    private static final String DEVICE_ID = "device_id";

    public static void execute(final Context context) {

        // ANDROID_ID is read on each call and sent under device_id, the same key UserSignIn adds
        // to its sign-in body.
        String androidId = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ANDROID_ID
        );

        Map<String, String> params = new HashMap<>();
        params.put(DEVICE_ID, androidId);

        final String url = "https://api.audio.example/logout/";
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The channel list refresh starts before the identity is cleared. Both run
                        // only after the server answers without error.
                        FetchChannelList.execute(context);
                        Util.clearUserIdentity(context);
                        Toast.makeText(
                                context, 
                                R.string.logout_success_message,
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(UserLogout.class.getName(), error.toString());
                    }
                });

        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
