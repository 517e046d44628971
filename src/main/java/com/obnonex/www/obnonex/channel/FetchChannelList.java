package com.obnonex.www.obnonex.channel;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.data.ChannelEntity;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Fetches all channels from the server
public class FetchChannelList {

    // Method that will retrieve the channel data from the server and store it in the cache
    public static void execute(final Context context) {
        // No views are given, so no loading or retry state is shown.
        execute(context, null, null);
    }

    // Method that will retrieve the channel data from the server and store it in the cache
    // The view will be shown or hid to show loading and retry conditions to the user
    public static void execute(final Context context, final View progressView, final View retryButton) {
        // Prepare the UI to support loading
        if (progressView != null) { progressView.setVisibility(View.VISIBLE); }
        // The retry button is hidden at the start so one left over from an earlier failure does
        // not stay visible during the new attempt.
        if (retryButton != null) { retryButton.setVisibility(View.GONE); }

        String url = "https://api.audiostream.example/channels/";

        JsonObjectRequest mRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response or one without "channels" is ignored, and the cached
                        // channels stay as they were.
                        if (response != null && response.has(CHANNELS)) {
                            try {
                                loadChannelDataToCache(context, response.getJSONArray(CHANNELS));
                            } catch (JSONException e) {
                                Log.e(FetchChannelList.class.getName(), e.toString());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Only the network error path switches the UI to the retry state.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Hide the progress view and show the retry button to indicate loading
                        // error to the user
                        if (progressView != null) { progressView.setVisibility(View.GONE); }
                        if (retryButton != null) { retryButton.setVisibility(View.VISIBLE); }
                        Log.e(FetchChannelList.class.getName(), error.toString());
                    }
                }
        );

        // Add the request to the RequestQueue.
        NetworkClient.getInstance(context).
                enqueueRequest(mRequest);
    }

    // Saves the channel data in the cache
    private static void loadChannelDataToCache(Context context, JSONArray jsonChannelArray) throws JSONException {
        // List that will store all the channel entities that will need to be inserted into the
        // cache
        List<ChannelEntity> channelEntityList = new ArrayList<>();
        // This will store the data of channel i
        JSONObject channelData;
        // loop over all the elements of jsonChannelArray
        for (int i = 0; i < jsonChannelArray.length(); ++i) {
            // Get the JSON object that represents the ith channel
            channelData = jsonChannelArray.getJSONObject(i);

            // Create the channel entity corresponding to this channel data
            ChannelEntity channelEntity = new ChannelEntity();

            // Set channelEntity
            channelEntity.setChannelId(channelData.getString(ID));
            // "id", "name", "description", "img_url", "language", "client_flags", "category",
            // "subscribed" and "creator" are required. One missing key throws and abandons the
            // whole list, so the cache is not touched.
            channelEntity.setName(channelData.getString("name"));
            channelEntity.setDescription(channelData.getString("description"));
            channelEntity.setImgUrl(channelData.getString("img_url"));
            channelEntity.setLanguage(channelData.getInt("language"));
            channelEntity.setClientFlags(channelData.getInt("client_flags"));
            channelEntity.setCategory(channelData.getInt("category"));
            channelEntity.setSubscribed(channelData.getInt("subscribed"));
            channelEntity.setCreator(channelData.getInt("creator"));
            // optInt turns a missing or non-numeric count into 0 instead of failing the list.
            channelEntity.setSubscribersCount(channelData.optInt("subscribers_count"));

            // Add channelEntity to channelEntityList
            channelEntityList.add(channelEntity);
        }

        // Replace the cached channels with the entries from channelEntityList.
        // Check the size of the list to determine if we should proceed.
        if (channelEntityList.size() > 0) {
            // Reached only with at least one channel, so an empty server list never wipes the
            // cache. The database work runs on the disk IO executor, off the thread that delivered
            // the response.
            ObnonexDatabase.getDatabaseExecutor().execute(() -> {
                ObnonexDatabase db = ObnonexDatabase.getInstance(context);
                // Delete and insert share one transaction so the table is replaced as a whole.
                // Channels missing from the response are dropped, and subscription state comes
                // only from the server's "subscribed" value.
                db.runInTransaction(() -> {
                    // Remove all the previous channel records
                    db.getTrackDao2().deleteAll();
                    // The rows are written through the DAO, not the ContentResolver, so observers
                    // of ChannelEntry.CONTENT_URI learn of the change only through the explicit
                    // notifyChange below.
                    db.getTrackDao2().updateAll(ChannelEntity.toSchedules(channelEntityList));

                    Log.d(FetchChannelList.class.getName(),
                            String.format("ChannelList: %d inserted", channelEntityList.size()));
                });
                // Notify the UI that the channels have changed, after the transaction commits
                context.getContentResolver().
                        notifyChange(ObnonexContract.Channel.CONTENT_URI, null);
            });
        }
    }

    // Names of the data that we wanted to retrieve
    private static final String CHANNELS = "channels";
    private static final String ID = "id";
}
