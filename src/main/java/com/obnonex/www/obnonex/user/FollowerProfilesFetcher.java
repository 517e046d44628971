/*
 * Requests pages of profiles from the follower endpoint, passing the given user id as
 * followee_user_id. The URL is built here, while sending and parsing are left to
 * UserProfilesFetcher.
 */
package com.obnonex.www.obnonex.user;

import android.content.Context;

import com.android.volley.Response;
import com.obnonex.www.obnonex.repository.UserRepository;

import java.util.Locale;

import org.json.JSONObject;

public class FollowerProfilesFetcher extends UserProfilesFetcher {

    private static String BASE_URL = "https://api.audio.example/follower/profiles";

    private long mUserId;

    public FollowerProfilesFetcher(Context context, long userId) {
        super(context);
        mUserId = userId;
    }

    @Override
    public void getTop(Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {

        // For user 42 this yields BASE_URL + "/?followee_user_id=42&limit=" followed by the page
        // size. Locale.ENGLISH keeps %d from producing non-ASCII digits on devices with other
        // locales.
        execute(
                String.format(
                        Locale.ENGLISH,
                        "%s/?followee_user_id=%d&limit=%d",
                        BASE_URL,
                        mUserId,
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

        // Adds start_timestamp before the limit. For example, timestamp 1000 for user 42 gives
        // followee_user_id=42&start_timestamp=1000&limit=...
        execute(
                String.format(
                        Locale.ENGLISH,
                        "%s/?followee_user_id=%d&start_timestamp=%d&limit=%d",
                        BASE_URL,
                        mUserId,
                        timestamp,
                        UserRepository.DEFAULT_NETWORK_PAGE_SIZE
                ),
                listener,
                errorListener
        );
    }
}
