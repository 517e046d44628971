/*
 * Base for paged profile-list requests. Subclasses only build a URL in getTop and getTopAfter and
 * pass it to execute, which sends a GET with a fixed timeout through the shared NetworkClient
 * queue. The caller's listener receives the raw JSON, and getUserProfilesFromResponse turns it
 * into UserMetadata entries.
 */
package com.obnonex.www.obnonex.user;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserProfilesFetcher {

    /**
     * No retries and a 10000 ms timeout. With a backoff multiplier of 1 the timeout would stay at
     * 10000 ms even if retries were allowed.
     */
    private static int REQUEST_RETRIES = 0;
    private static int REQUEST_TIMEOUT = 10000;

    private static String PROFILES = "profiles";
    private static String TIMESTAMP = "timestamp";
    private static String FOLLOWING = "following";
    private static String USER = "user";

    private Context mContext;

    public UserProfilesFetcher(Context context) {
        mContext = context;
    }

    protected void execute(String url,
                           Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {

        // Both listeners go straight to Volley, so parsing is left to the caller, typically
        // through getUserProfilesFromResponse.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                listener,
                errorListener
        );
        request.setRetryPolicy(
                new DefaultRetryPolicy(REQUEST_TIMEOUT, REQUEST_RETRIES, 1f)
        );

        NetworkClient.getInstance(mContext).enqueueRequest(request);
    }

    public static List<UserMetadata> getUserProfilesFromResponse(JSONObject response) {

        List<UserMetadata> mUserMetadataList = new ArrayList<>();

        try {
            // A missing profiles array, or any entry missing a required key, throws. The exception
            // is logged and the entries parsed before it are returned, so the list can be short or
            // empty but is never null.
            JSONArray jsonArray = response.getJSONArray(PROFILES);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject followee = jsonArray.getJSONObject(i);

                JSONObject user = followee.getJSONObject(USER);
                // Here data is read with getJSONObject, so it must be a JSON object and not a
                // string holding one.
                JSONObject userData = user.getJSONObject("data");
                User newUser = new User(
                        user.getLong("id"),
                        userData.getString("first_name"),
                        userData.getString("last_name"),
                        userData.getString("picture"));

                UserMetadata userMetadata = new UserMetadata(
                        newUser,
                        followee.getInt(TIMESTAMP),
                        followee.getInt(FOLLOWING)
                );

                mUserMetadataList.add(userMetadata);
            }
        } catch (JSONException e) {
            Log.e(UserProfilesFetcher.class.getName(), e.toString());
        }

        return mUserMetadataList;
    }

    public abstract void getTop(Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener);

    public abstract void getTopAfter(int timestamp,
                                     Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener);
}
