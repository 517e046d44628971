/*
 * Signs the user in by posting the caller's credentials plus this device's Android ID. On success
 * it caches the returned profile, records the user id as the signed-in identity, refreshes the
 * channel list and notifies the optional listener, in that order. Errors are only logged, and the
 * listener has no failure callback.
 */
package com.obnonex.www.obnonex.user;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.channel.FetchChannelList;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.Util;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSignIn {

    public interface UserSignInListener {
        void onSuccess();
    }

    private static final String DEVICE_ID = "device_id";
    private static final int SIGN_IN_TIMEOUT = 10000;

    public static void execute(
            final Context context,
            JSONObject postParams,
            UserSignInListener listener) {

        try {
            // device_id is written into the caller's own JSONObject, so the object passed in gains
            // that key.
            postParams.put(DEVICE_ID, Settings.Secure.getString(
                            context.getContentResolver(),
                            Settings.Secure.ANDROID_ID
                    )
            );
        } catch (JSONException e) {
            Log.e(UserSignIn.class.getName(), e.toString());
        }

        final String url = "https://api.audio.example/sign-in/";

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                postParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing profile or id throws and skips every later step. A cache
                            // insert that already happened stays in place.
                            JSONObject profile = response.getJSONObject(User.PROFILE);
                            loadUserDataToCache(context, profile);
                            long userId = profile.getLong(User.Profile.ID);
                            Util.addUserIdentity(context, userId);
                            FetchChannelList.execute(context);
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        } catch (JSONException e) {
                            Log.e(UserSignIn.class.getName(), e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(UserSignIn.class.getName(), error.toString());
                    }
                });

        // Sign-in gets a 10000 ms timeout but keeps Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                SIGN_IN_TIMEOUT,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    /**
     * Always inserts rather than updating, unlike FetchUserData. The new row starts at rank 0, and
     * a missing bio is stored as an empty string.
     */
    public static void loadUserDataToCache(Context context, JSONObject profile)
            throws JSONException {

        ContentValues values = new ContentValues();
        JSONObject data = new JSONObject(profile.getString(User.Profile.DATA));
        values.put("user_id", profile.getLong(User.Profile.ID));
        values.put("first_name", data.getString(User.Profile.FIRST_NAME));
        values.put("last_name", data.getString(User.Profile.LAST_NAME));
        values.put("picture", data.getString(User.Profile.IMG_URL));
        values.put("bio", data.optString("bio"));
        values.put("rank", 0);

        context.getContentResolver().insert(ObnonexContract.User.CONTENT_URI, values);
        Log.d(UserSignIn.class.getName(), "User inserted");
    }
}
