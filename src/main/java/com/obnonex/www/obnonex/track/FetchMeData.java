/*
 * Fetches the signed-in user's profile and brings local state in line with it. When a profile
 * object arrives, it is cached as a user row and its id is registered through
 * Util.addUserIdentity. A profile that is JSON null or absent means no one is signed in, and the
 * stored identity is cleared. Network errors are only logged.
 */
package com.obnonex.www.obnonex.track;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.Util;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchMeData {

    private static final String PROFILE = "profile";

    public static void execute(final Context context) {

        JsonObjectRequest userData =
                new JsonObjectRequest(Request.Method.GET, "https://api.audioapp.example/me/",
                        null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            return;
                        }

                        // has is also true for a JSON null profile. getJSONObject then throws,
                        // which is caught and logged, and the isNull check below clears the
                        // identity.
                        if (response.has(PROFILE)) {
                            try {
                                JSONObject profile = response.getJSONObject(PROFILE);
                                // The user row is written before the identity is added, so a bad
                                // field in the profile stops both steps.
                                loadUserDataToCache(context, profile);

                                long userId = profile.getLong("id");
                                Util.addUserIdentity(context, userId);
                            } catch (JSONException e) {
                                Log.e(FetchMeData.class.getName(), e.toString());
                            }
                        }

                        // User Hasn't logged in clear identity
                        if (response != null && response.isNull(PROFILE)) {
                            // Also runs when the profile key is missing, because isNull is true
                            // both for an absent name and for JSON null.
                            Util.clearUserIdentity(context);
                        }
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(FetchMeData.class.getName(), error.toString());
                            }
                        });

        NetworkClient.getInstance(context).enqueueRequest(userData);

    }

    private static void loadUserDataToCache(Context context, JSONObject user)
        throws JSONException {
        ContentValues userValues = new ContentValues();
        // data arrives as a JSON string inside the profile, so it is parsed again here; getString
        // throws if it is missing.
        JSONObject user_data = new JSONObject(user.getString("data"));
        userValues.put("user_id", user.getLong("id"));
        userValues.put("first_name", user_data.getString("first_name"));
        userValues.put("last_name", user_data.getString("last_name"));
        userValues.put("picture" , user_data.getString("picture"));
        // bio is optional, so optString is used and never throws.
        userValues.put("bio", user_data.optString("bio"));
        // Every row written here gets rank 0.
        userValues.put("rank" , 0);

        context.getContentResolver().insert(ObnonexContract.User.CONTENT_URI,
                userValues);

        Log.d(FetchMeData.class.getName(), "User inserted");
    }

}
