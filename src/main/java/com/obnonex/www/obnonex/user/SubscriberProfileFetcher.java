/*
 * Requests pages of profiles from the subscriber endpoint for one channel id. It only formats the
 * query URL, leaving the GET and the response parsing to UserProfilesFetcher.
 */
package com.obnonex.www.obnonex.user;

import android.content.Context;

import com.android.volley.Response;
import com.obnonex.www.obnonex.repository.UserRepository;

import java.util.Locale;

import org.json.JSONObject;

public class SubscriberProfileFetcher extends UserProfilesFetcher {

    private static String BASE_URL = "https://api.audio.example/subscriber/profiles";

    private String mChannelId;

    public SubscriberProfileFetcher(Context context, String channelId) {
        super(context);
        mChannelId = channelId;
    }

    @Override
    public void getTop(Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {
        
        // The channel id is a string and goes in through %s as is. For example, channel "abc"
        // gives BASE_URL + "/?channel_id=abc&limit=" followed by the page size.
        execute(
                String.format(
                        Locale.ENGLISH,
                        "%s/?channel_id=%s&limit=%d",
                        BASE_URL,
                        mChannelId,
                        UserRepository.DEFAULT_NETWORK_PAGE_SIZE
                ),
                listener,
                errorListener
        );
    }

    @Override
    public void getTopAfter(int timestamp,
                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {

        // Adds start_timestamp between the channel id and the limit. For example, timestamp 1000
        // gives channel_id=abc&start_timestamp=1000&limit=...
        execute(
                String.format(
                        Locale.ENGLISH,
                        "%s/?channel_id=%s&start_timestamp=%d&limit=%d",
                        BASE_URL,
                        mChannelId,
                        timestamp,
                        UserRepository.DEFAULT_NETWORK_PAGE_SIZE
                ),
                listener,
                errorListener
        );
    }
}
