/*
 * Pages through the profiles that reacted to one track by building reaction-profile URLs for the
 * paging calls of UserProfilesFetcher. The inherited execute sends each request.
 */
package com.obnonex.www.obnonex.track;

import android.content.Context;

import com.android.volley.Response;
import com.obnonex.www.obnonex.repository.UserRepository;
import com.obnonex.www.obnonex.user.UserProfilesFetcher;

import java.util.Locale;

import org.json.JSONObject;

public class ReactionProfilesFetcher extends UserProfilesFetcher {

    private static String BASE_URL = "https://api.podcast-app.example/reaction/profiles";
    /**
     * Fixed at construction; every page URL is filtered by this track.
     */
    private long mTrackId;

    public ReactionProfilesFetcher(Context context, long trackId){
        super(context);
        mTrackId = trackId;
    }

    @Override
    public void getTop(Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        // For track 42 this yields .../reaction/profiles/?track_id=42&limit= followed by the
        // repository's page size; Locale.ENGLISH keeps the digits ASCII.
        String url = String.format(Locale.ENGLISH, "%s/?track_id=%d&limit=%d",
                BASE_URL, mTrackId, UserRepository.DEFAULT_NETWORK_PAGE_SIZE);
        execute(url, listener, errorListener);
    }

    @Override
    public void getTopAfter(int rank,
                               Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        // The rank argument is sent as the start_timestamp query value for the next page.
        String url = String.format(Locale.ENGLISH, "%s/?track_id=%d&start_timestamp=%d&limit=%d",
                BASE_URL, mTrackId, rank, UserRepository.DEFAULT_NETWORK_PAGE_SIZE);
        execute(url, listener, errorListener);
    }
}
