/*
 * Uploads a saved recording draft to the server as a multipart POST and caches the track the
 * server sends back. execute first builds the form from the audio file at the path and the draft
 * row stored for that path. Without a single matching row it returns before showing the progress
 * bar. The request reports upload progress through the given bar, which is hidden again on success
 * or error. On success the returned track is written to the provider's Track table. On error the
 * server's msg is shown in a toast when the error body can be parsed.
 */
package com.obnonex.www.obnonex.recording;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obnonex.www.obnonex.MainActivity;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.MultipartRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostRecording {
    private static final String TRACK = "track";
    private static final String MSG = "msg";
    /**
     * The order of these columns fixes the COL_ indexes below, so adding or moving a column means
     * updating those indexes. Index 0, the draft id, is not read.
     */
    private static final String[] PROJECTIONS = {
            "Recording_Draft._id",
            "Recording_Draft.title",
            "category",
            "Recording_Draft.duration",
            "Recording_Draft.music_id",
            "type"
    };
    private static final int COL_TITLE = 1;
    private static final int COL_MUSIC_CATEGORY = 2;
    private static final int COL_DURATION = 3;
    private static final int COL_MUSIC_ID = 4;
    private static final int COL_TYPE = 5;
    /**
     * Form field names for the upload request.
     */
    private static final String API_FIELD_TITLE = "title";
    private static final String API_FIELD_MUSIC_ID = "music_id";
    private static final String API_FIELD_TAGS = "tags";
    private static final String API_FIELD_DURATION = "duration";
    private static final String API_FIELD_TYPE = "type";
    private static final String API_FIELD_AUDIO = "audio";
    private static final String MIMETYPE_TEXT_PLAIN = "text/plain";
    /**
     * Ten-second timeout with no retries, so a slow upload fails once rather than being sent
     * again. The backoff multiplier has no effect when there are zero retries.
     */
    private static final int UPLOAD_TIME_OUT = 10000;
    private static final int UPLOAD_RETRIES = 0;

    /**
     * Returns without sending anything when no single draft matches path.
     */
    public static void execute(final Context context, String path,
                               final ProgressBar progressBar) {
        HttpEntity entity = getMultipartEntity(context, path);
        if(entity == null) // no such draft exists with path
            return;

        // show progress bar
        progressBar.setVisibility(View.VISIBLE);

        // create request object that sends a multipart form to the server
        MultipartRequest multipartRequest = new MultipartRequest(
                Request.Method.POST,
                "https://api.podcast-app.example/upload-recording/",
                entity,
                progressBar,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // set progress bar invisible
                        progressBar.setVisibility(View.GONE);

                        // on success insert track in cached db
                        try {
                            // Only the track object is read from the response. A missing track
                            // key, or a missing field needed by loadTrackDataToCache, throws
                            // JSONException, which is logged and leaves the cache unchanged.
                            if(response != null) {
                                JSONObject jsonResponse = new JSONObject(response);
                                JSONObject jsonTrack = jsonResponse.getJSONObject(TRACK);
                                // load track data to cache
                                loadTrackDataToCache(context, jsonTrack);
                            }
                        } catch (JSONException e) {
                            Log.d(PostRecording.class.getName(), e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error.networkResponse is null when no response arrived, for example on a
                    // timeout. The resulting exception is caught below, so only a parseable server
                    // body with a msg field produces a toast. The bar is hidden after the try
                    // block, so it is hidden in every case.
                    try {
                        String responseString = new String(error.networkResponse.data,
                                MIME.UTF8_CHARSET
                        );
                        JSONObject jsonResponse = new JSONObject(responseString);
                        Toast.makeText(context, jsonResponse.getString(MSG), Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e){
                        Log.e(PostRecording.class.getName(),e.toString());
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }
        );
        multipartRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        UPLOAD_TIME_OUT,
                        UPLOAD_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
        );

        // add request to the queue
        NetworkClient.getInstance(context).enqueueRequest(multipartRequest);
    }

    /**
     * Returns null unless the query yields exactly one row for path. A cursor with zero rows or
     * several rows is closed, and nothing is built. The audio part is added before the query runs.
     */
    private static HttpEntity getMultipartEntity(Context context, String path) {
        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        entityBuilder.addBinaryBody(
                PostRecording.API_FIELD_AUDIO, new File(path)
        );

        // query database to get draft at path
        Cursor cursor = context.getContentResolver().query(
                ObnonexContract.RecordingDraft.CONTENT_URI,
                PostRecording.PROJECTIONS,
                "path = ?",
                new String[]{path},
                null
        );

        // moveToFirst is false for an empty cursor, so the count check only rules out duplicate
        // rows.
        if(cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
            ContentType contentType = ContentType.create(
                    PostRecording.MIMETYPE_TEXT_PLAIN, MIME.UTF8_CHARSET
            );

            // fetch required fields from cursor
            String title = cursor.getString(PostRecording.COL_TITLE);
            int musicId = cursor.getInt(PostRecording.COL_MUSIC_ID);
            // tags stays empty when music_id is 0. Example: a draft with music_id 3 sends that
            // music's category as tags, while a draft with 0 sends an empty tags field.
            String tags = "";
            if(musicId != 0) // the song was not skipped
                tags = cursor.getString(PostRecording.COL_MUSIC_CATEGORY);
            int duration = cursor.getInt(PostRecording.COL_DURATION);
            int type = cursor.getInt(PostRecording.COL_TYPE);

            // set content required fields to add to HttpEntity
            entityBuilder.addTextBody(PostRecording.API_FIELD_TITLE, title, contentType);
            entityBuilder.addTextBody(PostRecording.API_FIELD_MUSIC_ID, String.valueOf(musicId));
            entityBuilder.addTextBody(PostRecording.API_FIELD_TAGS, tags);
            entityBuilder.addTextBody(PostRecording.API_FIELD_DURATION, String.valueOf(duration));
            entityBuilder.addTextBody(PostRecording.API_FIELD_TYPE, String.valueOf(type));

            // close cursor before returning
            cursor.close();
        } else { // no draft exists on the path
            if(cursor != null)
                cursor.close();
            return null;
        }

        return entityBuilder.build();
    }

    /**
     * Copies the returned track into the Track table. reaction_type and the play, comment and like
     * counters start at 0. video_url is optional; every other key is required, and any missing key
     * throws before the insert.
     */
    private static void loadTrackDataToCache(Context context, JSONObject jsonTrack)
        throws JSONException {

        ContentValues contentValue = new ContentValues();

        contentValue.put("track_id",
                jsonTrack.getInt("id"));
        contentValue.put("title",
                jsonTrack.getString("title"));
        contentValue.put("upload_ts",
                jsonTrack.getInt("upload_ts"));
        contentValue.put("url",
                jsonTrack.getString("url"));
        contentValue.put("duration",
                jsonTrack.getInt("duration"));
        contentValue.put("status",
                jsonTrack.getInt("status"));
        contentValue.put("user_id",
                jsonTrack.getInt("user_id"));
        contentValue.put("state",
                jsonTrack.getInt("state"));
        contentValue.put("reaction_type", 0);
        contentValue.put("flags",
                jsonTrack.getInt("flags"));
        contentValue.put("plays_count", 0);
        contentValue.put("comments_count", 0);
        contentValue.put("likes_count", 0);
        contentValue.put("video_url",
                jsonTrack.optString("video_url", null)
        );
        // JSONArray.join wraps string elements in quotes, which replaceAll then strips. Example:
        // tags ["rock","live"] join to "rock","live" and are stored as rock,live.
        JSONArray jsonTags = jsonTrack.getJSONArray("tags");
        contentValue.put("tags",
                jsonTags.join(",").replaceAll("\"","")
        );

        // insert into caches
        context.getContentResolver().insert(
                ObnonexContract.Track.CONTENT_URI,
                contentValue
        );
        Log.d(MainActivity.class.getName(), "Track Inserted");
    }
}
