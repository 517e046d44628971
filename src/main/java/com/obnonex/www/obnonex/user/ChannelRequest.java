/*
 * Sends a channel request to the server as a JSON POST and tells the user the outcome with a short
 * toast.
 */
package com.obnonex.www.obnonex.user;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONObject;

public class ChannelRequest {

    private static final String url = "https://api.audio.example/request-channel";

    public static void execute(final Context context, JSONObject postParams) {

        // The caller's JSON object is posted as the body unchanged. The response body is ignored,
        // so any successful reply shows the "received" message, and any network or server error
        // shows the generic failure message.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                postParams,
                response -> {
                    Toast.makeText(
                            context,
                            context.getString(R.string.channel_request_received),
                            Toast.LENGTH_SHORT
                    ).show();
                },
                error -> {
                    Toast.makeText(
                            context,
                            context.getString(R.string.something_went_wrong),
                            Toast.LENGTH_SHORT
                    ).show();
                }
        );

        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
