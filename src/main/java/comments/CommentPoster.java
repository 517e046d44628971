/*
 * Posts a new comment or reply for a track or a channel. When the server sends the stored comment
 * back, it is inserted into the local comment table through the content resolver. The two public
 * methods only build the request body and choose the URL. postComment sends it once and, on
 * success, saves the response's comment object before calling PostListener.onSuccess. On failure
 * it shows an error toast and calls onError, leaving local data untouched.
 */
package comments;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommentPoster {
    public interface PostListener {
        void onError();
        void onSuccess(JSONObject comment);
    }

    static void saveComment(Context context, JSONObject commentObject) throws JSONException {
        insertComment(context, commentObject);
    }

    public static void postTrackComment(
        Context context,
        int trackId,
        String comment,
        JSONArray mentions,
        Long parentCommentId,
        PostListener listener
    ) {
        // A JSONException while building the body is logged, and the request is still sent with
        // whatever keys were set. A null parentCommentId leaves parent_comment_id out, since
        // org.json's put removes a name given a null value.
        JSONObject body = new JSONObject();
        try {
            body.put("track_id", trackId);
            body.put("body", comment);
            body.put("mentions", mentions);
            body.put("parent_comment_id", parentCommentId);
        } catch (JSONException e) {
            Log.e(CommentPoster.class.getName(), e.toString());
        }
        postComment(context,
            "https://api.audio-service.example/post-track-comment/",
            body,
            listener
        );
    }

    public static void postChannelComment(
        Context context,
        String channelId,
        String comment,
        JSONArray mentions,
        Long parentCommentId,
        PostListener listener
    ) {
        JSONObject body = new JSONObject();
        try {
            body.put("channel_id", channelId);
            body.put("body", comment);
            body.put("mentions", mentions);
            body.put("parent_comment_id", parentCommentId);
        } catch (JSONException e) {
            Log.e(CommentPoster.class.getName(), e.toString());
        }
        postComment(context, "https://api.audio-service.example/post-channel-comment/", body, listener);
    }

    /**
     * These column names match those used elsewhere in the package, such as comment_id and
     * parent_comment_id, which CommentApi matches when deleting.
     */
    private static void insertComment(Context context, JSONObject inputComment)
        throws JSONException {
        // user_data is read as text and parsed into its own object. A missing first_name,
        // last_name or picture throws JSONException before anything is inserted.
        JSONObject userData =
            new JSONObject(
                inputComment.getString("user_data")
            );

        String userName =
            String.format("%s %s",
                userData.getString("first_name"),
                userData.getString("last_name"));
        ContentValues values = new ContentValues();
        values.put("body",
            inputComment.getString("body")
        );
        values.put("channel_id",
            inputComment.optString("channel_id")
        );
        // The opt reads fall back to defaults instead of throwing, since a track comment carries
        // no channel_id and a channel comment no track_id.
        values.put("track_id",
            inputComment.optInt("track_id")
        );
        values.put("created_ts",
            inputComment.getInt("created_ts")
        );
        values.put("user_id",
            inputComment.getLong("user_id")
        );
        values.put("comment_id",
            inputComment.getLong("id")
        );
        values.put("flags",
            inputComment.getLong("flags")
        );
        values.put("mentions",
            inputComment.getString("mentions")
        );
        values.put("parent_comment_id",
            inputComment.optLong("parent_comment_id")
        );
        values.put("user_name",
            userName);
        values.put("user_profile_pic_url",
            userData.getString("picture")
        );

        context.getContentResolver().insert(ObnonexContract.Comment.CONTENT_URI,
            values
        );
        Log.d(CommentPoster.class.getName(), "Comment inserted");
    }

    private static void postComment(final Context context,
                                    String url,
                                    JSONObject body,
                                    PostListener listener) {
        Request request =
            new JsonObjectRequest(
                Request.Method.POST,
                url,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without a comment key is not treated as an error: nothing
                            // is saved, but onSuccess still runs.
                            if (response != null && response.has("comment")) {
                                saveComment(context, response.getJSONObject("comment"));
                            }
                        } catch (JSONException e) {
                            Log.e(CommentPoster.class.getName(), e.toString());
                        }
                        // onSuccess receives the request body that was sent, not the server's
                        // response.
                        listener.onSuccess(body);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast toast = Toast.makeText(
                            context,
                            R.string.error_message,
                            Toast.LENGTH_SHORT
                        );
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                        toast.show();
                        Log.e(CommentPoster.class.getName(), error.toString());
                        listener.onError();
                    }
                }
            );
        // The timeout is 5000 ms with zero retries and a backoff of 1.0, so a slow POST is tried
        // once and not resent, which could otherwise create the comment twice.
        request.setRetryPolicy(
            new DefaultRetryPolicy(5000, 0, 1.0f)
        );

        NetworkClient.getInstance(context).
            enqueueRequest(request);
    }
}
