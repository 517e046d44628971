/*
 * Posts a channel request as JSON to the server and reports the outcome in a short toast. Success
 * shows a confirmation, and failure shows a network error message and is also logged.
 */
package com.obnonex.www.obnonex.user;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONObject;

/**
 * Sends a request for a new channel (name, contact number, description, link) to the server.
 */
public abstract class ChannelRequests {

    public static void requestChannel(final Context context, JSONObject channelRequest) {
        // Uses a plain JsonObjectRequest, not the HeaderedJsonRequest the game requests use. Both
        // toasts run on the main thread, where Volley delivers its callbacks, and use the context
        // passed in.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.audiostream.example/request-channel/", channelRequest,
                response -> Toast.makeText(context, R.string.channel_requested, Toast.LENGTH_SHORT).show(),
                error -> {
                    Log.e(ChannelRequests.class.getName(), error.toString());
                    Toast.makeText(context, R.string.network_error_message, Toast.LENGTH_SHORT).show();
                });
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
