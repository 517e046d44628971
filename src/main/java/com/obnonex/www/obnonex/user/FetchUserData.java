/*
 * Fetches one user's profile from the server and upserts it into the local user table through the
 * content resolver. execute queues the request. When the response carries a user_data object,
 * loadUserDataToCache flattens it into columns and first tries an update keyed by user id. It
 * inserts only when no row matched. Failures are only logged, and the caller is never told the
 * outcome.
 */
package com.obnonex.www.obnonex.user;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchUserData {

    private static final String USER_DATA = "user_data";
    private static final String DATA = "data";

    public static void execute(final Context context, long userId) {

       JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.audio.example/user/" + userId,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response, or one without user_data, is ignored, and the cache
                        // stays as it was.
                        if (response != null && response.has(USER_DATA)) {
                            try {
                                loadUserDataToCache(context, response.getJSONObject(USER_DATA));
                            } catch (JSONException e) {
                                Log.d(FetchUserData.class.getName(), e.toString());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(FetchUserData.class.getName(), error.toString());
                    }
                }
        );

        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    private static void loadUserDataToCache(Context context, JSONObject userData)
            throws JSONException {
        
        // The profile fields arrive as a JSON document inside the data value, so that value is
        // parsed a second time. Every required getter runs before the update call, so a missing
        // required key throws before anything is written.
        JSONObject data = new JSONObject(userData.getString(DATA));

        ContentValues values = new ContentValues();
        values.put("user_id", userData.getLong(User.Profile.ID));
        values.put("first_name", data.getString(User.Profile.FIRST_NAME));
        values.put("last_name", data.getString(User.Profile.LAST_NAME));
        values.put("picture", data.getString(User.Profile.IMG_URL));
        // optString turns a missing bio into an empty string instead of aborting the whole cache
        // write.
        values.put("bio", data.optString("bio"));
        values.put("following", userData.getLong("following"));
        values.put(
                "followers_count", 
                userData.getLong("followers_count")
        );
        values.put(
                "following_count",
                userData.getLong("following_count")
        );
        values.put(
                "subscription_count",
                userData.getLong("subscription_count")
        );

        int rowsUpdated = context.getContentResolver().update(
                ObnonexContract.User.CONTENT_URI,
                values,
                "user_id = ?",
                new String[] { String.valueOf(userData.getLong(User.Profile.ID)) }
        );

        Log.d(FetchUserData.class.getName(), "User Updated: " + rowsUpdated);

        // rank is added only on the insert path. An existing row keeps the rank it already has,
        // while a newly cached user starts at 0.
        if (rowsUpdated == 0) {
            // No rows updated, i.e., the user isn't cached yet,
            // then insert the user into the database
            values.put("rank", 0);
            context.getContentResolver().insert(ObnonexContract.User.CONTENT_URI, values);
            Log.d(FetchUserData.class.getName(), "User: inserted");
        }
    }
}
