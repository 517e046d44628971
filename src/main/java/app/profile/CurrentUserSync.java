/*
 * Fetches the signed-in user's account from the "/me/" endpoint through the shared NetworkClient
 * queue and mirrors the reply into local storage. When the reply carries a profile object, the
 * profile goes both into UserProfile's saved values and into a user row inserted through the
 * content resolver; the subscription is then saved or cleared, and the server's language is
 * adopted only while the saved language is still the default. When "profile" is absent or JSON
 * null, saved prefs are cleared and any reply language is saved as is. Failures are only logged,
 * and nothing reports back to the caller.
 */
package app.profile;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CurrentUserSync {

    static void storeUser(Context context, JSONObject profile) throws JSONException {
        insertUser(context, profile);
    }

    public static void fetchCurrentUser(final Context context){
        HeaderedJsonRequest request = new HeaderedJsonRequest(context, 1, "https://api.audiostream.example/me/", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Steps run in order inside one try, so a JSONException skips all later steps. For
                // example, a malformed "subscription" leaves the profile stored but the language
                // untouched.
                if(response != null && response.has("profile")) {
                    try {
                        JSONObject profile = response.getJSONObject("profile");
                        storeUser(context, profile);
                        if (response.has("subscription")) {
                            JSONObject subscription = response.getJSONObject("subscription");
                            UserProfile.saveSubscription(context, subscription);
                        }else{
                            UserProfile.clearSavedSubscription(context);
                        }
                        if (response.has("language")){
                            // The server language replaces the local one only while the saved
                            // value equals UserProfile.defaultLanguage, so a choice made on the
                            // device survives a sync. Example: saved is the default and the reply
                            // has 3, so 3 is saved; saved is 5, so 5 stays.
                            int language = UserProfile.getSavedLanguage(context);
                            if (language == UserProfile.defaultLanguage){
                                language = response.getInt("language");
                                UserProfile.saveLanguage(context, language);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(CurrentUserSync.class.getName(), e.toString());
                    }
                }
                // isNull is true both for a missing key and for a JSON null value, so a reply with
                // no "profile" key at all also clears the saved prefs.
                if(response != null && response.isNull("profile")){
                    UserProfile.clearSavedPrefs(context);
                    if (response.has("language")){
                        try {
                            // The prefs were just cleared, so here the reply's language is saved
                            // without comparing it to the default.
                            UserProfile.saveLanguage(context, response.getInt("language"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(CurrentUserSync.class.getName(), error.toString());
            }
        });

        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    /**
     * Requires "id" and a "data" field holding JSON text with picture, first_name and last_name;
     * gender and bio fall back to empty strings through optString. UserProfile.saveUser runs
     * first, so a missing required field throws before any row is inserted.
     */
    private static void insertUser(Context context, JSONObject obj) throws JSONException {
        ContentValues cv = new ContentValues();
        // "data" arrives as a string containing JSON, so it is read with getString and parsed a
        // second time.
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
        // flags is stored as text here, and as an empty string when the key is absent; rank always
        // starts at 0 and weight defaults to 0.0.
        cv.put("flags", obj.optString("flags"));
        cv.put("rank", 0);
        cv.put("weight", obj.optDouble("weight", 0.0));
        cv.put("time_created", System.currentTimeMillis());

        context.getContentResolver().insert(ObnonexContract.User.CONTENT_URI, cv);
        Log.d(CurrentUserSync.class.getName(), "User inserted");
    }
}
