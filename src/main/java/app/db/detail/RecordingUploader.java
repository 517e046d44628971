/*
 * Uploads a recorded audio file as a multipart POST and stores the track the server returns.
 * uploadRecording asks buildUploadEntity for the body, which looks up the draft row by its file
 * path and adds its fields as text parts; without exactly one matching row nothing is sent. On
 * success insertTrack parses the response's track object and hands it, with a SyncRecord, to the
 * database executor, where saveTrackAsync runs saveTrack in one transaction. The ProgressBar is
 * shown before sending and hidden in both callbacks.
 */
package app.db.detail;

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
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.MultipartRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.SyncRecord;

public abstract class RecordingUploader {

    /**
     * Order matters because buildUploadEntity reads by index: 1 title, 2 the joined Music
     * category, 3 duration, 4 music_id, 5 type, 6 channel_id, 7 and 8 the draft's category and
     * language.
     */
    private static final String[] projection = {
            "Recording_Draft._id",
            "Recording_Draft.title",
            "Music.category",
            "Recording_Draft.duration",
            "Recording_Draft.music_id",
            "type",
            "Recording_Draft.channel_id",
            "Recording_Draft.category",
            "Recording_Draft.language"
    };

    public static void uploadRecording(final Context context, String path, final ProgressBar progressBar) {

        /** Generate the File Entity */
        HttpEntity entity = buildUploadEntity(context, path);
        // A null entity means the draft row was missing or ambiguous; returning here sends nothing
        // and leaves the progress bar as it was.
        if(entity==null) {
            return;
        }

        /** Make the Upload Request */
        progressBar.setVisibility(View.VISIBLE);
        MultipartRequest request = new MultipartRequest(
                Request.Method.POST,
                "https://api.audio-stories.example/upload-recording/",
                entity,
                progressBar,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String resp) {
                        /** Update Progress and Stop Tracking */
                        progressBar.setVisibility(View.GONE);

                        if(resp!=null) {
                            try {
                                // Any parse failure, including a missing track key or a required
                                // field inside insertTrack, is only logged, so nothing is stored
                                // locally for this upload.
                                JSONObject json = new JSONObject(resp);

                                /** Insert the track Info into Database */
                                insertTrack(context, json.getJSONObject("track"));

                            } catch (JSONException e) {
                                Log.d(RecordingUploader.class.getName(), e.toString());
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            // networkResponse is null when no response arrived, such as on a
                            // timeout; that exception, like a body that is not JSON or lacks msg,
                            // lands in the catch below and no toast is shown.
                            String resp = new String(error.networkResponse.data,
                                                     MIME.UTF8_CHARSET);

                            /** Convert the Message as JSON */
                            JSONObject json = new JSONObject(resp);

                            /** Show the Toast */
                            Toast.makeText(context, json.getString("msg"),
                                           Toast.LENGTH_SHORT)
                                    .show();

                        } catch (Exception e) {
                            Log.e(RecordingUploader.class.getName(), e.toString());
                        }

                        // Placed after the try block, so the bar is hidden on every error path.
                        progressBar.setVisibility(View.GONE);

                    }
                }
        );
        // 10000 ms timeout with 0 retries, so a slow upload fails once instead of being posted
        // again.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                                               0,
                                               DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        /** Execute the Request */
        NetworkClient.getInstance(context).enqueueRequest(request);

    }

    private static HttpEntity buildUploadEntity(Context context, String path) {

        /** Create the Entity Builder */
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        /** Add the File Body */
        builder.addBinaryBody("audio", new File(path));

        /** Retrieve the Recording Params */
        Cursor cursor = context.getContentResolver().query(ObnonexContract.RecordingDraft.CONTENT_URI,
                                                           projection,
                                                           "path = ?",
                                                           new String[]{path},
                                                           null);

        /** Open the cursor */
        if(cursor!=null && cursor.moveToFirst() && cursor.getCount() == 1) {

            /** Fetch values of interest */
            ContentType textPlain = ContentType.create("text/plain", MIME.UTF8_CHARSET);
            String title = cursor.getString(1);

            int music_id = cursor.getInt(4);
            String tags = "";
            // Tags come from the joined Music row only when a music id is set; with music_id 0 the
            // tags part is sent as an empty string.
            if(music_id!=0) {
                tags = cursor.getString(2);
            }
            int duration = cursor.getInt(3);

            int type = cursor.getInt(5);
            String channel_id = cursor.getString(6);

            int category = cursor.getInt(7);
            int language = cursor.getInt(8);

            /** Extract Attributes */
            builder.addTextBody("title", title, textPlain);
            // Only the title part gets an explicit UTF-8 text/plain type; the other parts use the
            // builder's default text content type.
            builder.addTextBody("music_id", String.valueOf(music_id));
            builder.addTextBody("tags", tags);
            builder.addTextBody("duration", String.valueOf(duration));
            builder.addTextBody("type", String.valueOf(type));
            // A null channel column omits this part instead of sending an empty value.
            if(channel_id!=null) {
                builder.addTextBody("channel_id", channel_id);
            }
            builder.addTextBody("category", String.valueOf(category));
            builder.addTextBody("language", String.valueOf(language));

            /** Close the cursor */
            cursor.close();
        } else {
            // Reached when the query returned null, no row, or more than one row for the path; the
            // cursor is closed and null tells uploadRecording to skip the upload.
            if(cursor!=null) {
                cursor.close();
            }
            return null;
        }

        /** Build the Entity */
        return builder.build();

    }

    /**
     * Runs inside saveTrackAsync's transaction so the track row and its sync record are written
     * together; notifyChange lets observers of the track URI reload.
     */
    private static void saveTrack(ObnonexDatabase db,
                                  Track track,
                                  SyncRecord syncRecord,
                                  Context context
                                 ) {
        db.getContentDao().insert(track);

        /** Add insert into SyncTable */
        db.getUserDao().insertUser(syncRecord);

        /** Notify Track Data Changed */
        context.getContentResolver().notifyChange(ObnonexContract.Track.CONTENT_URI, null);
    }

    private static void saveTrackAsync(Context context,
                                       Track track,
                                       SyncRecord syncRecord
                                      ) {

        /** Open Database Connection */
        ObnonexDatabase db = ObnonexDatabase.getInstance(
                                               context);

        /** Save the Track info */
        db.runInTransaction(() -> {
            saveTrack(db, track, syncRecord, context);
        });

    }

    /**
     * Required keys (id, title, upload_ts, url, status, flags, object_metadata, tags) throw
     * JSONException when absent, before anything is queued; the opt calls fall back to 0 or null.
     */
    public static void insertTrack(final Context context, JSONObject track) throws JSONException {

        /** Parse the JSON Object as a Track */
        Track t = new Track();
        t.setTrackId(track.getInt("id"));
        t.setTitle(track.getString("title"));
        t.setUploadTs(track.getInt("upload_ts"));
        t.setUrl(track.getString("url"));
        t.setStatus(track.getInt("status"));
        t.setFlags(track.getInt("flags"));
        t.setDownloaded(0);
        t.setUserId(track.optInt("user_id"));
        t.setChannelId(track.optString("channel_id",null));
        t.setPlaysCount(track.optInt("plays_count"));
        t.setCommentsCount(track.optInt("comments_count"));
        t.setLikesCount(track.optInt("likes_count"));
        t.setSharesCount(track.optInt("shares_count"));
        t.setVideoUrl(track.optString("video_url",null));
        t.setWeight(track.optDouble("weight",0));
        t.setObjectMetadata(track.getJSONObject("object_metadata"));
        // The array is joined with commas and quotes are stripped, so ["rock","pop"] joins to
        // "rock","pop" and ends as rock,pop.
        t.setTags(track.getJSONArray("tags").join(",").replaceAll("\"", ""));
        t.setTimeSpent(track.optInt("time_spent",0));
        t.setTimestamp(System.currentTimeMillis());
        t.setPosition(track.optInt("position",0));
        t.setPriceInCoins(track.optInt("price_in_coins",0));
        t.setPurchased(track.optInt("purchased",0));

        /** Create the Sync Streaming record */
        SyncRecord syncRecord = new SyncRecord();
        // Priority receives the track id and lastSeen the user id, which is 0 when the response
        // lacks user_id.
        syncRecord.setPriority(t.getTrackId());
        syncRecord.setLastSeen(t.getUserId());

        /** Save the Track info */
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            // The save is asynchronous, so the log below runs before the rows are written.
            saveTrackAsync(context, t, syncRecord);
        });

        /** Log */
        Log.d(MainActivity.class.getName(), "Track Inserted");

    }
}
