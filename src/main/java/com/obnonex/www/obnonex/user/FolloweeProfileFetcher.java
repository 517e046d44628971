/*
 * Requests pages of profiles from the followee endpoint for one user id. It only builds the query
 * URL and hands it to the shared GET logic in UserProfilesFetcher, which also parses the results.
 */
package com.obnonex.www.obnonex.user;

import android.content.Context;

import com.android.volley.Response;
import com.obnonex.www.obnonex.repository.UserRepository;

import java.util.Locale;

import org.json.JSONObject;

public class FolloweeProfileFetcher extends UserProfilesFetcher {

    private static String BASE_URL = "https://api.audio.example/followee/profiles";

    private long mUserId;

    public FolloweeProfileFetcher(Context context, long userId) {
        super(context);
        mUserId = userId;
    }

    @Override
    public void getTop(Response.Listener<JSONObject> listener,
                       Response.ErrorListener errorListener) {

        // For user 42 this yields BASE_URL + "/?follower_user_id=42&limit=" followed by the page
        // size. Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        execute(
                String.format(
                        Locale.ENGLISH,
                        "%s/?follower_user_id=%d&limit=%d",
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

        // Same query with start_timestamp added between the user id and the limit. For example,
        // timestamp 1000 and user 42 give follower_user_id=42&start_timestamp=1000&limit=...
        execute(
                String.format(
                        Locale.ENGLISH,
                        "%s/?follower_user_id=%d&start_timestamp=%d&limit=%d",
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
