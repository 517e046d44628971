/*
 * Pushes a changed track to the server and, once the server accepts it, mirrors the change in the
 * local database. uploadTrackChange builds a JSON body from the TrackAction and enqueues a PUT on
 * the shared NetworkClient queue. Its success callback hands off to runLocalUpdate, which moves
 * the database work onto the database executor. There updateLocalTrack either deletes the track's
 * rows or updates its details, depending on the flags value.
 */
package app.track;

import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TrackSync {

    /**
     * These are the JSON keys of the request body: getUrl is sent as title, getFlags as status,
     * getId as user_id and getTitle as channel_id.
     */
    private static String TITLE_KEY = "title";
    private static String STATUS_KEY = "status";
    private static String USER_ID_KEY = "user_id";
    private static String CHANNEL_ID_KEY = "channel_id";


    public static void uploadTrackChange(final Context context, final TrackAction track) {
        JSONObject updateBody = new JSONObject();
        // A JSONException here is only logged, and the request is still sent with whatever fields
        // were put before it.
        try {
            updateBody.put(TITLE_KEY, track.getUrl());
            updateBody.put(STATUS_KEY, track.getFlags());
            // Null ids and titles are sent as explicit JSON null, so both keys are always present
            // in the body.
            if (track.getId() != null) {
                updateBody.put(USER_ID_KEY, track.getId());
            } else {
                updateBody.put(USER_ID_KEY, JSONObject.NULL);
            }
            if (track.getTitle() != null) {
                updateBody.put(CHANNEL_ID_KEY, track.getTitle());
            } else {
                updateBody.put(CHANNEL_ID_KEY, JSONObject.NULL);
            }
        } catch (JSONException e) {
            Log.e(TrackSync.class.getName(), e.toString());
        }

        // Volley method 2 is PUT; the request URL ends with the track's type value and a trailing
        // slash.
        JsonObjectRequest updateTrackRequest = new JsonObjectRequest(
                2, // HTTP PUT
                String.format("%s/%s/", "https://api.example/track", track.getType()),
                updateBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The local copy changes only after a successful response. On error
                        // nothing is written locally and the failure is only logged.
                        runLocalUpdate(context, track);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TrackSync.class.getName(), "Failed to delete track");
                    }
                }
        );
        NetworkClient.getInstance(context)
                .enqueueRequest(updateTrackRequest);

    }

    /**
     * Removes the content rows and the user rows tied to this track, both keyed by its type value.
     * It must run off the main thread.
     */
    private static void deleteLocalTrack(Context context, TrackAction track) {
        ObnonexDatabase.getInstance(context).getContentDao().deleteByKind(track.getType());
        ObnonexDatabase.getInstance(context).getUserDao().deleteByTrack(track.getType());
    }

    private static void updateLocalTrack(TrackAction track, Context context) {
        if (track.getFlags() == 2) {
            // Both deletes run in one transaction, so either both tables change or neither does.
            ObnonexDatabase.getInstance(context).runInTransaction(() -> {
                deleteLocalTrack(context, track);
            });

            Log.i(TrackSync.class.getName(), "Deleted Track Successfully");
        } else {
            // Any flags value other than 2 is treated as an edit: the details row keyed by type
            // gets the url, id and title values.
            ObnonexDatabase.getInstance(context)
                    .getContentDao()
                    .updateDetails(
                            track.getType(),
                            track.getUrl(),
                            track.getId(),
                            track.getTitle()
                    );
            Log.i(TrackSync.class.getName(), "Updated Track Successfully");
        }
    }


    /**
     * Volley delivers responses on the main thread, so the database work is moved onto the
     * database's executor here.
     */
    private static void runLocalUpdate(Context context, TrackAction track) {
        ObnonexDatabase.getDatabaseExecutor().execute(
                () -> {
                    updateLocalTrack(track, context);
                }
        );
    }

}
