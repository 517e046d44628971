/*
 * Fetches one channel by id, stores it through ChannelFetcher.parseChannels and then signals the
 * optional callback; fetchChannel is a second entry point to the same load. The request is queued
 * on the shared NetworkClient, so the result arrives later.
 */
package app.channels;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches one channel and stores it like a channel list entry, so screens and deep links that wait
 * for the channel row can go on.
 */
public abstract class CommentLoader {

    public interface CommentLoadCallback {
        void onChannelFetched();
    }

    public static void load(final Context context, String channelId, final CommentLoadCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                String.format("https://api.audiostream.example/channel/%s/", channelId), null,
                response -> {
                    try {
                        // parseChannels takes an array, so the single channel_data object is
                        // wrapped in a one-element JSONArray before it is stored.
                        ChannelFetcher.parseChannels(context,
                                new JSONArray().put(response.getJSONObject("channel_data")));
                    } catch (JSONException e) {
                        Log.e(CommentLoader.class.getName(), e.toString());
                        // A response without a channel_data object returns here, so the callback
                        // is skipped and any screen waiting on it is not told.
                        return;
                    }
                    if (callback != null) {
                        callback.onChannelFetched();
                    }
                },
                error -> Log.e(CommentLoader.class.getName(), error.toString()));
        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    public static void fetchChannel(Context context, String channelId, CommentLoadCallback callback) {
        load(context, channelId, callback);
    }
}
