/*
 * Builds paged request URLs for the follower-profiles endpoint, filtered by followee_user_id set
 * to the given user, and passes them to the inherited requestJson. fetchList loads the first page
 * and fetchPage resumes from a start timestamp; both are limited to FeedViewModel.maxItems.
 */
package app.profile;

import app.feed2.FeedViewModel;

import android.content.Context;

import com.android.volley.Response;

import java.util.Locale;

public class FollowerProfilesList extends ProfileListFetcher {
    private long userId;
    private static String followerProfilesUrl = "https://api.audiostream.example/follower/profiles";

    public FollowerProfilesList(Context c, long mUserId){
        super(c);
        userId = mUserId;
    }

    @Override
    public void fetchList(Response.Listener responseListener, Response.ErrorListener errorListener) {
        // Example: userId 7 and maxItems 20 give
        // ".../follower/profiles/?followee_user_id=7&limit=20"; Locale.ENGLISH keeps the digits
        // ASCII.
        requestJson(String.format(Locale.ENGLISH, "%s/?followee_user_id=%d&limit=%d",
                followerProfilesUrl, userId, FeedViewModel.maxItems), responseListener, errorListener);
    }

    @Override
    public void fetchPage(int startTimestamp, Response.Listener responseListener, Response.ErrorListener errorListener) {
        requestJson(String.format(Locale.ENGLISH, "%s/?followee_user_id=%d&start_timestamp=%d&limit=%d",
                followerProfilesUrl, userId, startTimestamp, FeedViewModel.maxItems), responseListener, errorListener);
    }
}
