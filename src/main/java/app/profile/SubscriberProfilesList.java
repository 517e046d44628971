/*
 * Builds paged request URLs for the subscriber-profiles endpoint, filtered by channel id, and
 * passes them to the inherited requestJson. fetchList gets the first page and fetchPage resumes
 * from a start timestamp, each limited to FeedViewModel.maxItems.
 */
package app.profile;

import app.feed2.FeedViewModel;

import android.content.Context;

import com.android.volley.Response;

import java.util.Locale;

public class SubscriberProfilesList extends ProfileListFetcher {
    private String channelId;
    private static String subscriberProfilesUrl= "https://api.audiostream.example/subscriber/profiles";

    public SubscriberProfilesList(Context c, String mChannelId){
        super(c);
        channelId = mChannelId;
    }

    @Override
    public void fetchList(Response.Listener responseListener, Response.ErrorListener errorListener) {
        // channelId is inserted as given through %s. Example: "abc" with maxItems 20 gives
        // ".../subscriber/profiles/?channel_id=abc&limit=20".
        requestJson(String.format(Locale.ENGLISH, "%s/?channel_id=%s&limit=%d",
                subscriberProfilesUrl, channelId, FeedViewModel.maxItems), responseListener, errorListener);
    }

    @Override
    public void fetchPage(int startTimestamp, Response.Listener responseListener, Response.ErrorListener errorListener) {
        requestJson(String.format(Locale.ENGLISH, "%s/?channel_id=%s&start_timestamp=%d&limit=%d",
                subscriberProfilesUrl, channelId, startTimestamp, FeedViewModel.maxItems), responseListener, errorListener);
    }
}
