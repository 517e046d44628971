/*
 * Fetches one track together with its channel, writes both into the local content provider, and
 * then reports which track is ready. execute enqueues a GET. The response handler requires both a
 * channel object and a track object, inserts the channel first and the track second, and only then
 * calls the listener. A missing required field makes an insert step throw; that is logged, and the
 * listener is not called. Network errors are only logged.
 */
package com.obnonex.www.obnonex.track;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchChannelTrackData {

    /**
     * Top-level keys the reply must contain; if either is absent, nothing is written.
     */
    private static final String CHANNEL = "channel";
    private static final String TRACK = "track";

    public static void execute(final Context context, final int trackId,
                               final FetchChannelTrackDataListener listener) {

        JsonObjectRequest trackData =
            new JsonObjectRequest(Request.Method.GET,
                    String.format("https://api.audioapp.example/channel-track/%s/", trackId),
                    null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Null or incomplete replies are dropped quietly without calling the
                        // listener, so callers cannot count on one callback for every request.
                        if (response == null) {
                            return;
                        }

                        if (!response.has(CHANNEL) || !response.has(TRACK)) {
                            return;
                        }

                        try {
                            // If the track insert throws after the channel insert has run, the
                            // channel row stays in the cache.
                            FetchChannelTrackData.loadChannelDataToCache(
                                    context, response.getJSONObject(CHANNEL));
                            FetchChannelTrackData.loadTrackDataToCache(
                                    context, response.getJSONObject(TRACK));
                            // Reached only after both inserts have returned.
                            listener.onFetch(trackId);
                        } catch (JSONException e) {
                            Log.e(FetchChannelTrackData.class.getName(), e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(FetchChannelTrackData.class.getName(), error.toString());
                    }
                });

        NetworkClient.getInstance(context).enqueueRequest(trackData);
    }

    private static void loadChannelDataToCache(Context context, JSONObject channel)
            throws JSONException {

        // getString and getInt throw for missing required fields, while optInt gives 0 for an
        // absent subscribed flag or count. time_created is the local insert time, not a server
        // value.
        ContentValues channelValues = new ContentValues();
        channelValues.put("channel_id", channel.getString("id"));
        channelValues.put("name", channel.getString("name"));
        channelValues.put("description", channel.getString("description"));
        channelValues.put("img_url", channel.getString("img_url"));
        channelValues.put("language", channel.getInt("language"));
        channelValues.put("client_flags", channel.getInt("client_flags"));
        channelValues.put("category", channel.getInt("category"));
        channelValues.put("creator", channel.getInt("creator"));
        channelValues.put("subscribed", channel.optInt("subscribed"));
        channelValues.put("subscribers_count", channel.optInt("subscribers_count"));
        channelValues.put("comments_count", channel.optInt("comments_count"));
        channelValues.put("time_created", System.currentTimeMillis());

        // The URI returned by insert is ignored.
        context.getContentResolver().insert(ObnonexContract.Channel.CONTENT_URI, channelValues);

        Log.d(FetchChannelTrackData.class.getName(), "Channel Inserted");

    }

    private static void loadTrackDataToCache(Context context, JSONObject track)
            throws JSONException {

        // Track fields follow the same rule: required fields use get methods and throw when
        // missing, while counts use optInt and default to 0.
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
        // Marks the row as a channel track, as FetchChannelTrackList also does.
        trackValues.put("type", Track.Type.CHANNEL);
        trackValues.put("time_created", System.currentTimeMillis());
        trackValues.put("plays_count", track.optInt("plays_count"));
        trackValues.put("comments_count", track.optInt("comments_count"));
        trackValues.put("reaction_type", track.optInt("reaction_type"));
        trackValues.put("likes_count", track.optInt("likes_count"));
        // The null fallback stores null rather than a string when the track has no video URL.
        trackValues.put("video_url", track.optString("video_url", null));
        // join writes string elements with quotes, so the quotes are stripped afterwards: tags
        // ["rock","live"] are stored as rock,live. Any quote inside a tag is removed as well.
        JSONArray tags = track.getJSONArray("tags");
        trackValues.put("tags", tags.join(",").replaceAll("\"", ""));

        context.getContentResolver().insert(ObnonexContract.Track.CONTENT_URI, trackValues);

        Log.d(FetchChannelTrackData.class.getName(), "Track Inserted");
    }

    /**
     * Callback that receives the id given to execute, once the track and its channel have been
     * cached.
     */
    public interface FetchChannelTrackDataListener {
        void onFetch(int trackId);
    }
}
