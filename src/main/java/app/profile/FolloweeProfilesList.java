/*
 * Builds paged request URLs for the followee-profiles endpoint, filtered by follower_user_id, and
 * hands them to the inherited requestJson together with the caller's listeners. fetchList asks for
 * the first page; fetchPage continues from a start timestamp. Both cap the page at
 * FeedViewModel.maxItems.
 */
package app.profile;

import app.feed2.FeedViewModel;

import android.content.Context;

import com.android.volley.Response;

import java.util.Locale;

public class FolloweeProfilesList extends ProfileListFetcher {
    private long followeeUserId;
    private static String followeeProfilesUrl= "https://api.audiostream.example/followee/profiles";

    public FolloweeProfilesList(Context c, long mFolloweeUserId){
        super(c);
        followeeUserId = mFolloweeUserId;
    }

    @Override
    public void fetchList(Response.Listener responseListener, Response.ErrorListener errorListener) {
        // Locale.ENGLISH keeps %d as ASCII digits. Example: id 42 and maxItems 20 give
        // ".../followee/profiles/?follower_user_id=42&limit=20".
        requestJson(String.format(Locale.ENGLISH, "%s/?follower_user_id=%d&limit=%d",
                followeeProfilesUrl, followeeUserId, FeedViewModel.maxItems), responseListener, errorListener);
    }

    @Override
    public void fetchPage(int startTimestamp, Response.Listener responseListener, Response.ErrorListener errorListener) {
        // Same query as fetchList plus start_timestamp, which the caller supplies as an int to
        // resume paging from that point.
        requestJson(String.format(Locale.ENGLISH, "%s/?follower_user_id=%d&start_timestamp=%d&limit=%d",
                followeeProfilesUrl, followeeUserId, startTimestamp, FeedViewModel.maxItems), responseListener, errorListener);
    }
}
