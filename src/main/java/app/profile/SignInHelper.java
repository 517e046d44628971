/*
 * Signs the user in by posting the caller's parameters plus the device's ANDROID_ID to the sign-in
 * endpoint. A reply is handled by storing the profile in UserProfile and as an inserted user row,
 * saving or clearing the subscription, posting the time zone offset, and finally passing the whole
 * reply to the callback. Any JSONException or network error ends in onFailure. The callback may be
 * null.
 */
package app.profile;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SignInHelper {

    public interface SignInCallback {
        void onSuccess(JSONObject profile);
        void onFailure();
    }

    static void storeUser(Context context, JSONObject profile) throws JSONException {
        insertUser(context, profile);
    }

    /**
     * signInParam must be non-null and is changed in place, because device_id is added to the
     * caller's own object.
     */
    public static void signIn(final Context context, JSONObject signInParam, final SignInCallback callback){

        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            signInParam.put("device_id", androidId);
        }catch (JSONException e){
            Log.e(SignInHelper.class.getName(), e.toString());
        }

        Request request = new HeaderedJsonRequest(context, 1, "https://api.audiostream.example/sign-in/", signInParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The profile is stored before the subscription and time zone steps. A
                // JSONException at any step skips the rest, is logged, and the failure callback
                // runs.
                try {
                    JSONObject profile = response.getJSONObject("profile");
                    // Unlike CurrentUserSync, a reply without "profile" throws here and takes the
                    // failure path.
                    storeUser(context, profile);
                    if (response.has("subscription")) {
                        JSONObject subscription = response.getJSONObject("subscription");
                        UserProfile.saveSubscription(context, subscription);
                    }else{
                        UserProfile.clearSavedSubscription(context);
                    }
                    // Queues the time zone post without waiting for it, so onSuccess does not
                    // depend on that post's outcome.
                    ProfileUpdater.updateTimeZone(context);
                    if(callback != null){
                        // The whole reply is passed on, not just the profile object.
                        callback.onSuccess(response);
                    }
                } catch (JSONException e) {
                    Log.e(SignInHelper.class.getName(), e.toString());
                    if(callback != null){
                        callback.onFailure();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(callback != null){
                    callback.onFailure();
                }
                Log.e(SignInHelper.class.getName(), error.toString());
            }
        });

        // Sets a 10 s first timeout and one retry. Volley grows the timeout by timeout times the
        // multiplier, so with multiplier 1 the retry waits 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));

        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    /**
     * Matches CurrentUserSync's insert except that flags is required and stored as a long. A
     * missing or non-numeric flags throws after UserProfile.saveUser has run, so the profile is
     * saved but no row is inserted and sign-in reports failure.
     */
    private static void insertUser(Context context, JSONObject obj) throws JSONException {
        ContentValues cv = new ContentValues();
        JSONObject data = new JSONObject(obj.getString("data"));
        UserProfile.saveUser(
                context,
                obj.getLong("id"),
                data.getString("picture"),
                data.getString("first_name"),
                data.getString("last_name"),
                data.optString("gender"),
                data.optString("bio")
        );
        cv.put("user_id", obj.getLong("id"));
        cv.put("first_name", data.getString("first_name"));
        cv.put("last_name", data.getString("last_name"));
        cv.put("picture", data.getString("picture"));
        cv.put("bio", data.optString("bio"));
        cv.put("rank", 0);
        cv.put("flags", obj.getLong("flags"));
        cv.put("weight", obj.optDouble("weight", 0.0));
        cv.put("time_created", System.currentTimeMillis());

        context.getContentResolver().insert(ObnonexContract.User.CONTENT_URI, cv);
        Log.d(SignInHelper.class.getName(), "User inserted");
    }
}
