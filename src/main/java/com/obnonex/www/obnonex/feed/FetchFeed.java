/*
 * Builds and queues the paged feed GET for this device through the shared NetworkClient, and
 * separately turns a feed JSON body into FeedEntity objects. execute does no parsing: the raw
 * JSONObject goes straight to the caller's listener, and failures go to its error listener.
 * getFeedEntityListFromResponse reads each element's track block and counters, then fills user or
 * channel fields depending on which key the element carries.
 */
package com.obnonex.www.obnonex.feed;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.data.FeedEntity;
import com.obnonex.www.obnonex.repository.FeedRepository;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Uses the Android volley library. Sends a request to the feed endpoint.
 *
 */

public class FetchFeed {
    private static String BASE_URL = "https://api.audiostream.example/feed/v1";

    private static String FEED = "feed";
    private static String USER = "user";
    private static String CHANNEL = "channel";
    private static String TRACK = "track";
    private static String ID = "id";
    private static String REACTION_TYPE = "reaction_type";
    private static String LIKES_COUNT = "likes_count";
    /**
     * Never assigned, so it keeps Java's default of zero and the retry policy makes one attempt
     * with no retries.
     */
    private static int REQUEST_RETRIES;
    /**
     * Timeout in milliseconds passed to the retry policy, so 10 seconds per attempt.
     */
    private static int REQUEST_TIMEOUT = 10000;

    public static void execute(final Context context,
                               int lastTimestamp,
                               Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Locale.ENGLISH keeps the %d values in ASCII digits whatever the device language; the
        // limit is FeedRepository's network page size, and lastTimestamp is sent as
        // last_timestamp.
        String feedURL =  String.format(
                Locale.ENGLISH,
                "%s/?device_id=%s&last_timestamp=%d&limit=%d",
                BASE_URL,
                androidId,
                lastTimestamp,
                FeedRepository.DEFAULT_NETWORK_PAGE_SIZE);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                feedURL,
                null,
                listener,
                errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT,
                REQUEST_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    public static List<FeedEntity> getFeedEntityListFromResponse(JSONObject response) {
        List<FeedEntity> feedEntityList = new ArrayList<>();
        try {
            // A JSONException anywhere in the loop ends it and the list built so far is returned:
            // if the third element lacks a title, the first two entities come back and the rest
            // are dropped; a missing feed array gives an empty list.
            JSONArray array = response.getJSONArray(FEED);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                // track
                JSONObject track = item.getJSONObject(TRACK);

                FeedEntity feedEntity = new FeedEntity();
                feedEntity.setTrackId(track.getInt(ID));
                feedEntity.setTitle(track.getString("title"));
                feedEntity.setDuration(track.getInt("duration"));
                feedEntity.setUploadTimestamp(track.getInt("upload_ts"));
                feedEntity.setAudioUrl(track.getString("url"));
                // Optional fields get fallbacks: a missing video_url becomes null and, below, a
                // missing shares_count becomes 0.
                feedEntity.setVideoUrl(track.optString("video_url", null));
                // JSONArray.join quotes string values, so ["rock","pop"] joins to "rock","pop" and
                // stripping the quotes leaves rock,pop.
                feedEntity.setTags(track.getJSONArray("tags").join(",").replaceAll("\"", ""));
                feedEntity.setCommentsCount(item.getInt("comments_count"));
                feedEntity.setPlaysCount(item.getInt("plays_count"));
                feedEntity.setReactionType(item.getInt(REACTION_TYPE));
                feedEntity.setLikesCount(item.getInt(LIKES_COUNT));
                feedEntity.setSharesCount(item.optInt("shares_count"));

                // The user branch wins when an element has both keys; with neither, only track and
                // counter fields are set. Both the user id and the channel id are read from the
                // track object, not from the user or channel object.
                if (item.has(USER)) {
                    JSONObject user = item.getJSONObject(USER);

                    feedEntity.setUserId(track.getLong("user_id"));
                    // optString gives an empty string for a missing last_name, leaving the first
                    // name followed by a trailing space.
                    feedEntity.setParentEntityName(String.format("%s %s",
                            user.getString("first_name"),
                            user.optString("last_name")));
                    feedEntity.setPictureUrl(user.getString("picture"));
                    feedEntity.setFollowing(user.getInt("following"));

                } else if (item.has(CHANNEL)) {
                    JSONObject channel = item.getJSONObject(CHANNEL);
                    feedEntity.setChannelId(track.getString("channel_id"));
                    feedEntity.setParentEntityName(channel.getString("name"));
                    feedEntity.setPictureUrl(channel.getString("img_url"));
                    feedEntity.setSubscribed(channel.getInt("subscribed"));
                }

                feedEntityList.add(feedEntity);
            }
        } catch (JSONException e) {
            Log.e(FetchFeed.class.getName(), e.toString());
        }
        return feedEntityList;
    }
}
