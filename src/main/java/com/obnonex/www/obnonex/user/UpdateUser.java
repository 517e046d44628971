/*
 * Uploads an edited profile (names, bio and an optional picture) as a multipart POST and copies
 * the profile the server returns into the local user table. execute calls beforeUpdate at once and
 * builds the body with getMultipartEntity. On a response it runs loadUserDataToCache and then
 * onSuccess. Parse failures and network errors end in onError. The listener is called without a
 * null check, so it must be non-null.
 */
package com.obnonex.www.obnonex.user;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.MultipartRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUser {

    private static final String MIMETYPE_TEXT_PLAIN = "text/plain";

    /**
     * beforeUpdate fires before the request is queued. After that, at most one of onSuccess or
     * onError fires.
     */
    public interface UpdateUserListener {
        void beforeUpdate();
        void onSuccess();
        void onError();
    }

    public static void execute(
            final Context context,
            JSONObject postParams,
            ContentBody body,
            UpdateUserListener listener
    ) {

        listener.beforeUpdate();

        final String url = "https://api.audio.example/update-user/";
        MultipartRequest request = new MultipartRequest(
                com.android.volley.Request.Method.POST, url,
                getMultipartEntity(postParams, body), 
                null, 
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null body calls neither onSuccess nor onError, so the listener hears
                        // nothing after beforeUpdate.
                        if (response != null) {
                            try {
                                JSONObject resp = new JSONObject(response);
                                loadUserDataToCache(
                                        context,
                                        resp.getJSONObject(User.PROFILE)
                                );
                                listener.onSuccess();
                            } catch (JSONException e) {
                                Log.e(UpdateUser.class.getName(), e.toString());
                                listener.onError();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // R.string.network_error is a resource id, so Toast.makeText resolves the
                        // text itself.
                        Toast.makeText(
                                context,
                                R.string.network_error,
                                Toast.LENGTH_SHORT
                        ).show();
                        listener.onError();
                    }
                }
        );

        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    private static HttpEntity getMultipartEntity(
            JSONObject postParams,
            ContentBody body) {

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        // Every text part is sent as UTF-8 plain text, so names and bios outside ASCII keep their
        // characters.
        ContentType ct = ContentType.create(MIMETYPE_TEXT_PLAIN, MIME.UTF8_CHARSET);

        try {
            // The picture part is added only when a body is given. With null, the request carries
            // only the text parts.
            if (body != null) {
                builder.addPart(User.Profile.IMG_URL, body);
            }
            builder.addTextBody(
                    User.Profile.FIRST_NAME,
                    postParams.getString(User.Profile.FIRST_NAME),
                    ct);
            builder.addTextBody(
                    User.Profile.LAST_NAME,
                    postParams.getString(User.Profile.LAST_NAME),
                    ct);
            builder.addTextBody(
                    "bio",
                    postParams.getString("bio"),
                    ct);

        } catch (JSONException e) {
            // A missing key stops the remaining parts from being added, but the entity is still
            // built and sent. For example, a missing last_name leaves out both last_name and bio.
            Log.e(UpdateUser.class.getName(), e.toString());
        }

        return builder.build();
    }

    private static void loadUserDataToCache(final Context context, JSONObject userData)
            throws JSONException {

        // The returned profile keeps its fields as JSON text under data, which is parsed
        // separately.
        JSONObject data = new JSONObject(userData.getString(User.Profile.DATA));

        ContentValues values = new ContentValues();
        values.put("first_name", data.getString(User.Profile.FIRST_NAME));
        values.put("last_name", data.getString(User.Profile.LAST_NAME));
        values.put("picture", data.getString(User.Profile.IMG_URL));
        values.put("bio", data.optString("bio"));

        // Update only: if no cached row has this user id, nothing is written, whereas
        // FetchUserData inserts in that case. user_id and rank are left untouched.
        context.getContentResolver().update(
                ObnonexContract.User.CONTENT_URI,
                values,
                "user_id = ?",
                new String[]{ String.valueOf(userData.getLong(User.Profile.ID)) }
        );

        Log.d(FetchUserData.class.getName(), "My Profile Updated");
    }
}
