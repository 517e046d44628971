package com.obnonex.www.obnonex.channel;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.user.FetchUserData;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

// Fetches the channel data from the server
public class FetchChannelData {

    // Method that will retrieve the channel data from the server and store it in the cache
    public static void execute(final Context context, String channelId) {
        String url = "https://api.audiostream.example/channel/" + channelId;

        JsonObjectRequest mRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response or one without "channel_data" is ignored and nothing is
                        // updated.
                        if (response != null && response.has(CHANNEL_DATA)) {
                            try {
                                loadChannelDataToCache(context, response.getJSONObject(CHANNEL_DATA));
                            } catch (JSONException e) {
                                Log.e(FetchChannelData.class.getName(), e.toString());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(FetchChannelData.class.getName(), error.toString());
                    }
                }
        );

        // Add the request to the RequestQueue.
        NetworkClient.getInstance(context).
                enqueueRequest(mRequest);
    }

    // Saves the channel data in the cache
    public static void loadChannelDataToCache(Context context, JSONObject jsonChannelData) throws JSONException {
        // Now create the ContentValues object from the channel data
        ContentValues channelValues = new ContentValues();

        // Set ContentValues object channelValues
        channelValues.put("name", jsonChannelData.getString("name"));
        // Every field here is required. A missing key throws JSONException before the update,
        // leaving the cached row untouched.
        channelValues.put("description", jsonChannelData.getString("description"));
        channelValues.put("img_url", jsonChannelData.getString("img_url"));
        channelValues.put("language", jsonChannelData.getInt("language"));
        // Stored as an int; Channel.playTracksInReverseOrder reads bit 0 of this value.
        channelValues.put("client_flags", jsonChannelData.getInt("client_flags"));
        channelValues.put("category", jsonChannelData.getInt("category"));
        channelValues.put("creator", jsonChannelData.getInt("creator"));
        channelValues.put("subscribers_count", jsonChannelData.getInt("subscribers_count"));
        channelValues.put("comments_count", jsonChannelData.getInt("comments_count"));
        // The subscription status is not updated with this data.

        // Perform an update of the channel in the cache and store the number of records updated
        int channelsUpdated = context.getContentResolver().update(ObnonexContract.Channel.CONTENT_URI,
                channelValues, "channel_id=?",
                new String[]{jsonChannelData.getString("id")});

        // update only changes an existing row with a matching channel_id. If the channel is not
        // cached yet, 0 is logged, no row is created, and the creator's data is still fetched.
        Log.d(FetchChannelData.class.getName(), "Channel: " + channelsUpdated + " Updated.");

        // Load the creator's user data into the cache
        FetchUserData.execute(context, jsonChannelData.getLong("creator"));
    }

    // Names of the data that we wanted to retrieve
    static final String CHANNEL_DATA = "channel_data";
}
