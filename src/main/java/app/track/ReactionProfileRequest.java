/*
 * Builds the URLs that list the profiles which reacted to one track and hands them to the
 * inherited requestJson. fetchList asks for the first page and fetchPage for a page from a given
 * start timestamp.
 */
package app.track;

import android.content.Context;

import app.feed2.FeedViewModel;
import app.profile.ProfileListFetcher;

import com.android.volley.Response;

import java.util.Locale;

public class ReactionProfileRequest extends ProfileListFetcher {
    private static String reactionProfilesUrl = "https://api.audioapp.example/reaction/profiles";
    private long trackId;
    public ReactionProfileRequest(Context context, long trackId) {
        super(context);
        this.trackId = trackId;
    }
    @Override
    public void fetchList(Response.Listener responseListener, Response.ErrorListener errorListener) {
        // Locale.ENGLISH keeps the numbers in ASCII digits; for track 42 this requests
        // "/reaction/profiles/?track_id=42&limit=" followed by FeedViewModel.maxItems.
        String url = String.format(Locale.ENGLISH, "%s/?track_id=%d&limit=%d", reactionProfilesUrl, trackId, FeedViewModel.maxItems);
        requestJson(url, responseListener, errorListener);
    }
    @Override
    public void fetchPage(int startTimestamp, Response.Listener responseListener, Response.ErrorListener errorListener) {
        // Same query with start_timestamp added; track 42 and timestamp 1000 give
        // "?track_id=42&start_timestamp=1000&limit=" and then maxItems.
        String url = String.format(
                Locale.ENGLISH, "%s/?track_id=%d&start_timestamp=%d&limit=%d",
                reactionProfilesUrl, trackId, startTimestamp, FeedViewModel.maxItems);
        requestJson(url, responseListener, errorListener);
    }
}
