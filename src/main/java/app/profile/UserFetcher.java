/*
 * Loads one user's record by id with a Volley GET and saves it into ObnonexDatabase. The reply is
 * parsed into a User in the response listener. The write then runs on the database executor inside
 * a transaction, followed by change notifications on three content URIs. Failures are logged only,
 * and nothing is returned to the caller.
 */
package app.profile;

import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserFetcher {

    public static void fetchUser(final Context context, long userId){
        // Method 0 is Volley's GET. Example: id 7 gives ".../user/7/".
        JsonObjectRequest request = new JsonObjectRequest(0, String.format(Locale.ENGLISH,
                "https://api.audiostream.example/user/%d/", userId), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(response != null && response.has("user_data")) {
                    try {
                        JSONObject userData = response.getJSONObject("user_data");
                        saveUserData(context, userData);
                    } catch (JSONException e) {
                        Log.d(UserFetcher.class.getName(), e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(UserFetcher.class.getName(), error.toString());
            }
        });

        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    private static void saveUserRecord(ObnonexDatabase db, User user){
        db.getUpsertDao().upsert(user, true);
    }

    /**
     * Notifies the User, Channel and Track URIs after the transaction, so observers of all three
     * reload.
     */
    private static void saveAndNotify(Context context, User user){
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        // Notifications are sent only after runInTransaction returns, so observers reload after
        // the upsert is finished.
        db.runInTransaction(() -> saveUserRecord(db, user));
        context.getContentResolver().notifyChange(ObnonexContract.User.CONTENT_URI, null);
        context.getContentResolver().notifyChange(ObnonexContract.Channel.CONTENT_URI, null);
        context.getContentResolver().notifyChange(ObnonexContract.Track.CONTENT_URI, null);
    }

    /**
     * Any missing key makes getInt or getString throw, which skips the whole save; the caller logs
     * the error at debug level. JSON keys and setters are paired exactly as written, for example
     * "blocking" goes to setFollowers and "flags" goes to setUploadCount.
     */
    private static void saveUserData(Context context, JSONObject obj) throws JSONException {
        JSONObject profile = new JSONObject(obj.getString("data"));

        User user = new User();
        user.setUserId(obj.getInt("id"));
        user.setFirstName(profile.getString("first_name"));
        user.setLastName(profile.getString("last_name"));
        user.setPicture(profile.getString("picture"));
        user.setBio(profile.optString("bio"));
        user.setFollowing(obj.getInt("following"));
        user.setFollowers(obj.getInt("blocking"));
        user.setFriends(obj.getInt("followers_count"));
        user.setSessions(obj.getInt("following_count"));
        user.setLevel(obj.getInt("subscription_count"));
        user.setUploadCount(obj.getInt("flags"));

        // The User is fully built before it is handed to the executor, so the database write runs
        // off the calling thread.
        ObnonexDatabase.getDatabaseExecutor().execute(() -> { saveAndNotify(context, user); });
    }
}
