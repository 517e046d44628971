/*
 * Deletes a comment on the server and then from the local comment cache. Each public entry point
 * builds the endpoint for its comment kind from the id and passes it to request. request sends a
 * PUT with no body through the NetworkClient queue. A success response removes the cached row and
 * then calls onDelete; a failure shows a network-error toast and calls onError.
 */
package com.obnonex.www.obnonex.comment;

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

public class DeleteComment {
    /**
     * Reports the outcome of one delete request: onDelete after the server accepted it, onError
     * after a network or server error.
     */
    public interface DeleteCommentListener {
        void onDelete();
        void onError();
    }

    public static void executeTrackComment(Context context, long commentId,
                                           DeleteCommentListener listener) {
        // Locale.ROOT keeps the %d id in ASCII digits whatever the device locale, e.g. id 42 ends
        // the URL with "/track-comment/42".
        String url = String.format(Locale.ROOT, "https://api.audio-app.example/track-comment/%d", commentId);
        request(context, url, listener, commentId);
    }

    public static void executeChannelComment(Context context, long commentId,
                                             DeleteCommentListener listener) {
        String url = String.format(Locale.ROOT, "https://api.audio-app.example/channel-comment/%d", commentId);
        request(context, url, listener, commentId);
    }

    private static void request(Context context, String url, DeleteCommentListener listener,
                                long commentId) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.PUT, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The cache row is removed before the listener fires, so code reacting to
                        // onDelete already sees the comment gone.
                        deleteCommentFromCache(context, commentId);
                        listener.onDelete();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast toast = Toast.makeText(context, R.string.network_error,
                                Toast.LENGTH_SHORT);
                        // Places the toast at the top centre of the screen, 100 pixels down.
                        toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);
                        toast.show();

                        Log.e(DeleteComment.class.getName(), error.toString());
                        listener.onError();
                    }
                });

        NetworkClient.getInstance(context).enqueueRequest(jsObjRequest);
    }

    private static void deleteCommentFromCache(Context context, long commentId) {
        String selection = "comment_id=?";
        // The id is bound as a string argument, e.g. 42 becomes "42", so every cached row whose
        // comment_id matches is removed.
        String[] selectionArgs = { String.valueOf(commentId) };

        context.getContentResolver().delete(
                ObnonexContract.Comment.CONTENT_URI, selection, selectionArgs);
        Log.d(DeleteComment.class.getName(), "Comment deleted");
    }
}
