package com.obnonex.www.obnonex.channel;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchSubscribedChannelList {
    private static String BASE_URL = "https://api.audiostream.example/subscribed-channels";

    // Fetches the list of channels that the user has subscribed to
    public static void execute(final Context context, long userId,
                               final Response.Listener<JSONObject> responseListener,
                               final Response.ErrorListener errorListener) {
        // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale is; e.g. userId 42
        // gives ".../subscribed-channels/?user_id=42".
        String url = String.format(Locale.ENGLISH, "%s/?user_id=%d", BASE_URL, userId);
        JsonObjectRequest mRequest = new JsonObjectRequest(
                Request.Method.GET, url, null, responseListener, errorListener);
        // This tag is what cancelAll matches, so every request of this kind can be dropped at
        // once.
        mRequest.setTag(FetchSubscribedChannelList.class.getName());
        // Add the request to the RequestQueue.
        NetworkClient.getInstance(context).enqueueRequest(mRequest);
    }

    // Cancels all fetch request of this type
    public static void cancelAll(Context context) {
        // Pending requests with this tag get no callbacks after this call; responses already
        // delivered are unaffected.
        NetworkClient.getInstance(context).enqueueObject(FetchSubscribedChannelList.class
                .getName());
    }


    // Returns the channel ids of all the channels in the response
    public static ArrayList<String> getChannelIdsFromResponse(JSONObject response) {
        ArrayList<String> channelIds = new ArrayList<>();
        // Get the list of channel ids
        JSONArray channelsJSON;
        try {
            // A missing "channels" key or an entry without "id" is logged, and the ids gathered so
            // far are returned. The result may be partial or empty, but it is never null.
            channelsJSON = response.getJSONArray(CHANNELS);
            for (int i = 0; i < channelsJSON.length(); ++i) {
                channelIds.add(channelsJSON.getJSONObject(i).getString(ID));
            }
        } catch (JSONException e) {
            Log.e(FetchSubscribedChannelList.class.getName(), e.toString());
        }
        return  channelIds;
    }

    // Response Keys
    private static String CHANNELS = "channels";
    private static String ID = "id";
}
