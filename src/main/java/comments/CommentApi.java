/*
 * Deletes a track or channel comment on the server and, only after the server accepts, removes it
 * and its direct replies from the local comment table through the content resolver.
 * deleteTrackComment and deleteChannelComment differ only in URL, and both go through
 * sendDeleteRequest. Its success callback runs deleteComment and passes that count to
 * DeleteListener.onDeleted. On a network error the local rows are left alone, a toast is shown and
 * onError is called.
 */
package comments;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONObject;

import java.util.Locale;

public abstract class CommentApi {
    /**
     * A pair of callbacks for one delete. onDeleted receives how many local comments were removed,
     * so callers can lower stored counts by that amount.
     */
    public interface DeleteListener {
        void onDeleted(int numChildren);
        void onError();
    }

    // Returns the number of comments deleted: the comment itself plus its direct replies
    private static int deleteComment(Context context, long commentId) {
        // The same id is matched first as comment_id and then as parent_comment_id, so replies to
        // replies are not touched.
        String[] selectionArgs = {String.valueOf(commentId)};
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(ObnonexContract.Comment.CONTENT_URI,
            "comment_id=?", selectionArgs);
        int numChildren = context.getContentResolver().delete(ObnonexContract.Comment.CONTENT_URI,
            "parent_comment_id=?", selectionArgs);
        Log.d(CommentApi.class.getName(), "Comment deleted");
        // The row count of the first delete is not used, and the 1 stands for the comment itself.
        // Removing a comment with 3 replies returns 4.
        return numChildren + 1;
    }

    public static void deleteChannelComment(Context context,
                                            long commentId,
                                            DeleteListener listener) {
        String url = String.format(
            Locale.ROOT,
            "https://api.audio-service.example/channel-comment/%d",
            commentId
        );
        sendDeleteRequest(context, url, listener, commentId);
    }

    public static void deleteTrackComment(Context context,
                                          long commentId,
                                          DeleteListener listener) {
        String url = String.format(
            Locale.ROOT,
            "https://api.audio-service.example/track-comment/%d",
            commentId
        );
        sendDeleteRequest(context, url, listener, commentId);
    }

    private static void sendDeleteRequest(Context context, String url, DeleteListener listener,
                                          long commentId) {
        // The server call is a PUT to the comment URL with no body, and local deletion waits for
        // its success response.
        JsonObjectRequest request =
            new JsonObjectRequest(
                Request.Method.PUT,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int numChildren = deleteComment(context, commentId);
                        listener.onDeleted(numChildren);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error toast sits at the top centre, 100 pixels down, and is shown
                        // before the listener learns of the failure.
                        Toast toast = Toast.makeText(
                            context,
                            R.string.error_message,
                            Toast.LENGTH_SHORT
                        );
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
                        toast.show();
                        Log.e(CommentApi.class.getName(), error.toString());
                        listener.onError();
                    }
                }
            );

        NetworkClient.getInstance(context)
            .enqueueRequest(request);
    }
}
