/*
 * Downloads the comment list for a channel or a track and replaces the local comment cache with
 * it. The two execute overloads differ only in the query URL. request sends a GET through
 * NetworkClient. When the response carries a "comments" array, loadCommentsToCache turns each
 * entry into ContentValues and swaps them into the cache table. The caller's loading view is
 * hidden after every outcome: success, missing or malformed data, or a network error.
 */
package com.obnonex.www.obnonex.comment;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCommentList {
    private static final String COMMENTS = "comments";
    private static final String USER_DATA = "user_data";
    private static final String ID = "id";

    public static void execute(final Context context, String channelId, final View loadingView) {
        String url = String.format(
                "https://api.audio-app.example/channel-comments/?channel_id=%s", channelId);
        request(context, url, loadingView);
    }

    /**
     * Locale.ENGLISH keeps the numeric track id in ASCII digits, e.g. 7 gives "?track_id=7".
     */
    public static void execute(final Context context, int trackId, final View loadingView) {
        String url = String.format(
                Locale.ENGLISH,
                "https://api.audio-app.example/track-comments/?track_id=%d", trackId);
        request(context, url, loadingView);
    }

    private static void request(final Context context, String url, final View loadingView) {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response without "comments" leaves the cache as it was, but still
                        // reaches the line below that hides the loading view.
                        if (response != null && response.has(COMMENTS)) {
                            try {
                                loadCommentsToCache(context, response.getJSONArray(COMMENTS));
                            } catch (JSONException e) {
                                // A malformed entry aborts the whole load before anything is
                                // deleted, so the previously cached comments stay in place.
                                Log.e(FetchCommentList.class.getName(), e.toString());
                            }
                        }

                        loadingView.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(FetchCommentList.class.getName(), error.toString());
                        loadingView.setVisibility(View.GONE);
                    }
                });

        NetworkClient.getInstance(context).enqueueRequest(jsObjRequest);
    }

    private static void loadCommentsToCache(Context context, JSONArray comments)
            throws JSONException {
        // All rows are built before anything is written. This is what lets a JSONException on any
        // entry leave the cache unchanged.
        Vector<ContentValues> cVVector = new Vector<>(comments.length());

        for (int i = 0; i < comments.length(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            // user_data is read as a string and parsed again, so it must hold JSON text. The user
            // name joins first and last name with one space, e.g. "A" and "B" give "A B".
            JSONObject userData = new JSONObject(comment.getString(USER_DATA));
            String userName = String.format("%s %s",
                    userData.getString("first_name"),
                    userData.getString("last_name"));

            ContentValues values = new ContentValues();
            values.put("body",
                    comment.getString("body"));
            // optString and optInt store "" for channel_id and 0 for track_id when a comment lacks
            // that field, so both columns are always filled.
            values.put("channel_id",
                    comment.optString("channel_id"));
            // The id is stored through optString here, so an entry without an id gets "" as its
            // comment_id.
            values.put("comment_id", comment.optString(ID));
            values.put("track_id",
                    comment.optInt("track_id"));
            values.put("created_ts",
                    comment.getInt("created_ts"));
            values.put("user_id",
                    comment.getLong("user_id"));
            values.put("user_name", userName);
            values.put("user_profile_pic_url",
                    userData.getString("picture"));

            cVVector.add(values);
        }

        // An empty array writes nothing, so old cached comments survive. Otherwise every cached
        // comment is deleted first, not only those of this channel or track, and then all rows are
        // bulk inserted, e.g. 3 fetched comments are inserted in one call.
        if (cVVector.size() > 0) {
            context.getContentResolver().delete(
                    ObnonexContract.Comment.CONTENT_URI, null, null);

            ContentValues[] cVArray = new ContentValues[cVVector.size()];
            cVVector.toArray(cVArray);
            context.getContentResolver().bulkInsert(ObnonexContract.Comment.CONTENT_URI,
                    cVArray);
        }
    }
}
