/*
 * Posts a caller-built request body to the user-tracks endpoint and replaces that user's cached
 * tracks with the result. It also drives the screen state while the request runs. execute shows
 * the progress view and hides both tooltips. The callbacks then show the empty or error tooltip
 * and stop the progress and refresh indicators. loadTrackData does the database work and reads
 * "user_id" from the same request body to decide which rows to delete.
 */
package com.obnonex.www.obnonex.track;

import android.content.ContentValues;
import android.content.Context;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchUserTrackList {

    private static final String TRACKS = "tracks";
    private static final String ID = "id";
    /**
     * progressBar and swipeRefreshLayout may be null, but emptyTooltip and errorTooltip are used
     * without checks and must be non-null.
     */
    public static void execute(final Context appContext, final JSONObject requestBody,
                               final SwipeRefreshLayout swipeRefreshLayout,
                               final View progressBar,
                               final View emptyTooltip,
                               final View errorTooltip){
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        emptyTooltip.setVisibility(View.GONE);
        errorTooltip.setVisibility(View.GONE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.podcast-app.example/user-tracks/",
                requestBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null && response.has(TRACKS)){
                    try {
                        JSONArray trackArray = response.getJSONArray(TRACKS);
                        // An empty array only shows the empty tooltip; loadTrackData is skipped,
                        // so the user's previously cached tracks are kept.
                        if (trackArray.length() == 0){
                            emptyTooltip.setVisibility(View.VISIBLE);
                        } else {
                            loadTrackData(appContext, trackArray, requestBody);
                        }
                    } catch (JSONException je){
                        Log.e(FetchUserTrackList.class.getName(), je.toString());
                    }
                } else {
                    errorTooltip.setVisibility(View.VISIBLE);
                }
                // Indicators are reset after the try block, so a JSON error still stops the
                // spinner but shows neither tooltip.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                errorTooltip.setVisibility(View.VISIBLE);
                Log.e(FetchUserTrackList.class.getName(), error.toString());
            }
        });
        NetworkClient.getInstance(appContext).enqueueRequest(request);
    }

    /**
     * Converts every array entry to a track row, then deletes and bulk-inserts. The counters,
     * reaction and flags are required here, so one incomplete entry throws before anything is
     * deleted.
     */
    private static void loadTrackData(Context parentContext, JSONArray trackArray, JSONObject requestBody)
            throws JSONException {
        int inserted = 0;
        final Vector<ContentValues> cVVector = new Vector<>(trackArray.length());
        for (int i=0; i<trackArray.length(); i++){
            JSONObject trackObject = trackArray.getJSONObject(i);
            ContentValues cv = new ContentValues();
            cv.put("track_id", trackObject.getInt(ID));
            cv.put("title", trackObject.getString("title"));
            cv.put("upload_ts", trackObject.getInt("upload_ts"));
            cv.put("url", trackObject.getString("url"));
            // The track table keeps duration and state in object_metadata.
            cv.put("object_metadata", new JSONObject().put("duration", trackObject.getInt("duration"))
                    .put("state", trackObject.getInt("state")).toString());
            cv.put("status", trackObject.getInt("status"));
            cv.put("flags", trackObject.getInt("flags"));
            cv.put("user_id", trackObject.getInt("user_id"));
            // Rows from this endpoint are stored with type 3.
            cv.put("type", 3);
            cv.put("time_created", System.currentTimeMillis());
            cv.put("plays_count", trackObject.getLong("plays_count"));
            cv.put("comments_count", trackObject.getLong("comments_count"));
            cv.put("reaction_type", trackObject.getInt("reaction_type"));
            cv.put("likes_count", trackObject.getInt("likes_count"));
            cv.put("video_url", trackObject.optString("video_url", null));
            cv.put("tags", trackObject.getJSONArray("tags")
                    .join(",").replaceAll("\"", ""));
            cVVector.add(cv);
        }

        // Deleting only when there are rows to insert means a run that produces no rows never
        // wipes the user's cached tracks.
        if (cVVector.size() > 0) {
            //delete old tracks
            parentContext.getContentResolver().delete(ObnonexContract.Track.CONTENT_URI,
                    "user_id = ?",new String[]{requestBody.getString("user_id")});

            ContentValues[] cvArray = new ContentValues[cVVector.size()];
            cVVector.toArray(cvArray);
            inserted = parentContext.getContentResolver()
                    .bulkInsert(ObnonexContract.Track.CONTENT_URI, cvArray);
        }

        Log.d(FetchUserTrackList.class.getName(), "TrackList: " + inserted + " Inserted");
    }
}
