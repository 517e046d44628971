/*
 * Posts a new comment on a channel or a track and stores the server's copy in the local comment
 * cache. Each execute overload builds a JSON body with the target id and the text, then passes it
 * to request. request sends one POST through NetworkClient with a 5-second timeout. When the
 * response has a "comment" object, loadCommentToCache inserts one row; onPost is called even if
 * that object was missing or failed to parse. On failure a network-error toast is shown and
 * onError is called.
 */
package com.obnonex.www.obnonex.comment;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PostComment {
    /**
     * Request timeout in milliseconds.
     */
    private static final int TIME_OUT = 5000;
    /**
     * With zero retries, Volley does not resend a timed-out post, so one call sends the comment at
     * most once.
     */
    private static final int RETRIES = 0;
    private static final String CHANNEL_ID = "channel_id";
    private static final String TRACK_ID = "track_id";
    private static final String BODY = "body";
    private static final String USER_DATA = "user_data";
    private static final String COMMENT = "comment";
    private static final String ID = "id";

    public interface PostCommentListener {
        void onPost();
        void onError();
    }

    public static void execute(Context context, String channelId, String body,
                               PostCommentListener listener) {
        JSONObject body_json = new JSONObject();
        // A failed put is only logged; the request is still sent with whatever fields were added.
        try {
            body_json.put(CHANNEL_ID, channelId);
            body_json.put(BODY, body);
        } catch (JSONException e) {
            Log.e(PostComment.class.getName(), e.toString());
        }

        request(context, "https://api.audio-app.example/post-channel-comment/", body_json, listener);
    }

    public static void execute(Context context, int trackId, String body,
                               PostCommentListener listener) {
        JSONObject body_json = new JSONObject();
        try {
            // The track id goes into the body as a JSON number, while the channel overload sends
            // its id as a string.
            body_json.put(TRACK_ID, trackId);
            body_json.put(BODY, body);
        } catch (JSONException e) {
            Log.e(PostComment.class.getName(), e.toString());
        }

        request(context, "https://api.audio-app.example/post-track-comment/", body_json, listener);
    }

    private static void request(final Context context, String url, JSONObject body_json,
                                final PostCommentListener listener) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, url, body_json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The cache insert is skipped when the response lacks "comment", yet the
                        // listener below still reports success.
                        if (response != null && response.has(COMMENT)) {
                            try {
                                loadCommentToCache(context, response.getJSONObject(COMMENT));
                            } catch (JSONException e) {
                                Log.e(PostComment.class.getName(), e.toString());
                            }
                        }

                        listener.onPost();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast toast = Toast.makeText(context, R.string.network_error,
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);
                        toast.show();

                        Log.e(PostComment.class.getName(), error.toString());
                        listener.onError();
                    }
                });

        // A backoff multiplier of 1 leaves the 5000 ms timeout unchanged. With 0 retries this
        // means a single attempt.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, RETRIES, 1f));
        NetworkClient.getInstance(context).enqueueRequest(jsObjRequest);
    }

    private static void loadCommentToCache(Context context, JSONObject comment)
            throws JSONException {
        // user_data arrives as JSON text inside a string and is parsed again. A missing name,
        // picture, body, created_ts, user_id or id field throws before insert, so no row is
        // written.
        JSONObject userData = new JSONObject(comment.getString(USER_DATA));
        String userName = String.format("%s %s", userData.getString("first_name"),
                userData.getString("last_name"));

        ContentValues values = new ContentValues();
        values.put("body", comment.getString(BODY));
        // channel_id defaults to "" and track_id to 0 when absent, the same defaults
        // FetchCommentList uses for its rows.
        values.put("channel_id",
                comment.optString(CHANNEL_ID));
        values.put("track_id",
                comment.optInt(TRACK_ID));
        values.put("created_ts",
                comment.getInt("created_ts"));
        values.put("user_id", comment.getLong("user_id"));
        // Unlike the fetch path, a missing id throws here instead of being stored as "". The
        // stored value is what DeleteComment's comment_id selection later matches.
        values.put("comment_id", comment.getLong(ID));
        values.put("user_name", userName);
        values.put("user_profile_pic_url",
                userData.getString("picture"));
        context.getContentResolver().insert(ObnonexContract.Comment.CONTENT_URI, values);

        Log.d(PostComment.class.getName(), "Comment inserted");
    }

}
