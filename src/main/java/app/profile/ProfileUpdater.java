/*
 * Pushes profile changes to the server and mirrors the accepted ones locally. updateProfile sends
 * a multipart form built from the profile JSON plus an optional picture. On success it parses the
 * returned profile, saves it to UserProfile and updates the existing user row matched by user_id.
 * updateLanguage and updateTimeZone post small JSON bodies through UserProfileApi; the language is
 * saved and channels reloaded only after the server accepts the change.
 */
package app.profile;

import android.content.ContentValues;
import android.content.Context;
import android.icu.util.TimeZone;
import android.util.Log;
import android.widget.Toast;

import app.channels.ChannelFetcher;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.MultipartRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProfileUpdater {
    static void storeProfile(Context context, JSONObject profile) throws JSONException {
        saveProfileLocally(context, profile);
    }

    public interface ProfileUpdateCallback {
        void onStart();
        void onSuccess();
        void onError();
    }

    /**
     * callback must be non-null, because onStart is called directly and synchronously before the
     * request is even queued.
     */
    public static void updateProfile(final Context context, JSONObject profile, ContentBody body, ProfileUpdateCallback callback) {
        callback.onStart();
        MultipartRequest request = new MultipartRequest(1, "https://api.audiostream.example/update-user/", buildProfileBody(profile, body), null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null response or a JSONException is reported through onError.
                if(response != null) {
                    try {
                        JSONObject result = new JSONObject(response);
                        JSONObject profile = result.getJSONObject("profile");
                        storeProfile(context, profile);
                        callback.onSuccess();
                    } catch (JSONException e) {
                        Log.e(ProfileUpdater.class.getName(), e.toString());
                        callback.onError();
                    }
                } else {
                    callback.onError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors show a toast and then call onError; parse errors and null replies
                // only call onError, with no toast.
                Toast.makeText(context, R.string.settings_update_fail_message, Toast.LENGTH_SHORT).show();
                callback.onError();
            }
        });

        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    /**
     * Text fields are sent as UTF-8 text/plain so non-ASCII names survive. The picture part is
     * added first and only when non-null. A missing key throws at that field, and the parts added
     * so far are still built. Example: with "bio" missing, the picture, first_name and last_name
     * are sent but gender is not.
     */
    private static HttpEntity buildProfileBody(JSONObject profile, ContentBody picture){
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        ContentType type = ContentType.create("text/plain", MIME.UTF8_CHARSET);
        try {
            if (picture != null) {
                builder.addPart("picture", picture);
            }
            builder.addTextBody("first_name", profile.getString("first_name"), type);
            builder.addTextBody("last_name", profile.getString("last_name"), type);
            builder.addTextBody("bio", profile.getString("bio"), type);
            builder.addTextBody("gender", profile.getString("gender"), type);
        }catch (JSONException e){
            Log.e(ProfileUpdater.class.getName(), e.toString());
        }
        return builder.build();
    }

    /**
     * Updates the row rather than inserting one, matched on user_id, and touches only the name,
     * picture, bio and time_created columns. UserProfile.saveUser runs before the update, so it is
     * saved even if the content update affects no row.
     */
    private static void saveProfileLocally(Context context, JSONObject profile) throws JSONException {
        JSONObject data = new JSONObject(profile.getString("data"));
        long userId = profile.getLong("id");
        ContentValues cv = new ContentValues();
        cv.put("first_name", data.getString("first_name"));
        cv.put("last_name", data.getString("last_name"));
        cv.put("picture", data.getString("picture"));
        cv.put("bio", data.optString("bio"));
        cv.put("time_created", System.currentTimeMillis());
        UserProfile.saveUser(
            context,
            userId,
            data.getString("picture"),
            data.getString("first_name"),
            data.getString("last_name"),
            data.optString("gender"),
            data.optString("bio")
        );
        context.getContentResolver().update(ObnonexContract.User.CONTENT_URI, cv,
            "user_id = ?", new String[] { String.valueOf(userId) });
        Log.d(UserFetcher.class.getName(), "My Profile Updated");
    }

    /**
     * If putting the language fails, the body is still posted. The caller's onSuccess runs before
     * saveLanguage, so code reading the saved language inside that callback still sees the old
     * value.
     */
    public static void updateLanguage(final Context context, final int languageId, final UserProfileApi.UserProfileCallback callback){

        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put(UserProfile.languageKey, languageId);
        } catch (JSONException e){
            Log.d(ProfileUpdater.class.getSimpleName(), e.toString());
        }

        UserProfileApi.postUserProfile(context, requestBody, new UserProfileApi.UserProfileCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
                UserProfile.saveLanguage(context, languageId);
                // Runs after saveLanguage, so the channel reload starts with the new language
                // already saved.
                ChannelFetcher.loadChannelsWithViews(context, null, null);
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    /**
     * Sends the raw offset in milliseconds, which excludes daylight saving. Example: UTC+5:30
     * gives 19800000. There is no callback, so a failure is only logged by UserProfileApi.
     */
    public static void updateTimeZone(final Context context){
        JSONObject requestBody = new JSONObject();

        try {
            TimeZone tz = TimeZone.getDefault();
            requestBody.put(UserProfile.timezoneOffsetKey, tz.getRawOffset());
        } catch (JSONException e){
            Log.e(ProfileUpdater.class.getSimpleName(), e.toString());
        }

        UserProfileApi.postUserProfile(context, requestBody, null);

    }

}
