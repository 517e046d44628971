/*
 * Loads a channel's track list from the server and replaces that channel's cached tracks with it,
 * while settling the refresh and loading views. execute adds the device id to the caller's args
 * and POSTs them. On success, loadTrackData parses each track into a row, deletes the channel's
 * old rows and bulk-inserts the new ones. Both the success and the error path hide the loading
 * view and stop the refresh spinner; only the error path shows the tooltip view.
 */
package com.obnonex.www.obnonex.track;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;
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

public class FetchChannelTrackList {

    private static final String ID = "id";
    private static final String DEVICE_ID = "device_id";
    private static final String TRACKS = "tracks";

    public static void execute(final Context context, final JSONObject args,
                               final SwipeRefreshLayout swipeRefreshLayout,
                               final View loadingView, final View tooltipView) {

        // args is changed in place, so the caller's object also holds device_id afterwards. The
        // value is the ANDROID_ID read from secure settings.
        try {
            args.put(DEVICE_ID,
                Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            Log.e(FetchChannelTrackList.class.getName(), e.toString());
        }

        JsonObjectRequest trackData =
            new JsonObjectRequest(Request.Method.POST, "https://api.audioapp.example/channel-tracks/",
                    args, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The views below are reset even when the reply has no tracks key or
                            // parsing fails, because those steps come after the try.
                            if (response != null && response.has(TRACKS)) {
                                try {
                                    FetchChannelTrackList.loadTrackData(context,
                                        response.getJSONArray(TRACKS), args);
                                } catch (JSONException e) {
                                    Log.e(FetchChannelTrackList.class.getName(),
                                            e.toString());
                                }
                            }

                            // Each view is optional, and a null one is skipped.
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }

                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                            // The tooltip is shown only on a network error, not when a reply
                            // arrives empty.
                            if (tooltipView != null) {
                                tooltipView.setVisibility(View.VISIBLE);
                            }
                            Log.e(FetchChannelTrackList.class.getName(), error.toString());
                        }
                    });

        NetworkClient.getInstance(context).enqueueRequest(trackData);
    }

    /**
     * All tracks are parsed before the cache is touched. A parse error on any track throws before
     * the delete, so the old cached rows are kept.
     */
    private static void loadTrackData(Context context, JSONArray tracks, JSONObject args)
            throws JSONException {

        Vector<ContentValues> cVVector = new Vector<>(tracks.length());

        for (int i = 0; i < tracks.length(); ++i) {
            JSONObject track = tracks.getJSONObject(i);
            ContentValues trackValues = new ContentValues();
            trackValues.put("track_id", track.getInt("id"));
            trackValues.put("title", track.getString("title"));
            trackValues.put("upload_ts", track.getInt("upload_ts"));
            trackValues.put("url", track.getString("url"));
            // The track table keeps duration and state in object_metadata, as FetchUserTrackList does.
            trackValues.put("object_metadata", new JSONObject().put("duration", track.getInt("duration"))
                    .put("state", track.getInt("state")).toString());
            trackValues.put("status", track.getInt("status"));
            trackValues.put("flags", track.getInt("flags"));
            trackValues.put("channel_id", track.getString("channel_id"));
            trackValues.put("type", Track.Type.CHANNEL);
            trackValues.put("time_created", System.currentTimeMillis());
            trackValues.put("reaction_type", track.optInt("reaction_type"));
            // Counts here use optLong, where FetchChannelTrackData uses optInt; an absent count
            // becomes 0 in both.
            trackValues.put("plays_count", track.optLong("plays_count"));
            trackValues.put("comments_count", track.optLong("comments_count"));
            trackValues.put("likes_count", track.optLong("likes_count"));
            trackValues.put("video_url", track.optString("video_url", null));

            JSONArray tags = track.getJSONArray("tags");
            // Quotes added by join are stripped, as in FetchChannelTrackData: ["rock","live"]
            // becomes rock,live.
            trackValues.put("tags", tags.join(",").replaceAll("\"", ""));
            cVVector.add(trackValues);
        }

        int inserted = 0;
        // An empty track array leaves the cache untouched, so the last cached list is not cleared.
        if (cVVector.size() > 0) {

            // Delete the existing tracks in the cache
            ContentResolver contentResolver = context.getContentResolver();
            // The channel id comes from the request args rather than from the returned tracks, so
            // rows are matched to the channel that was asked for.
            contentResolver.delete(ObnonexContract.Track.CONTENT_URI,
                    "channel_id = ?",
                    new String[] {args.optString("channel_id")}
            );

            ContentValues[] cVArray = new ContentValues[cVVector.size()];
            cVVector.toArray(cVArray);
            // bulkInsert returns the number of rows inserted, which is used only in the log below.
            inserted = context.getContentResolver().bulkInsert(ObnonexContract.Track.CONTENT_URI, cVArray);

        }

        Log.d(FetchChannelTrackList.class.getName(),
                "TrackList: " + inserted + " Inserted");

    }

}
