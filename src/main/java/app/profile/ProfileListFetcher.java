package app.profile;

import android.content.Context;

import com.android.volley.Response;
import com.obnonex.www.obnonex.user.UserMetadata;
import com.obnonex.www.obnonex.user.UserProfilesFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A paged profile list (followers, followees, subscribers, reactions) under the names the feed2
 * paging classes use; the requests and the "profiles" parsing are UserProfilesFetcher's.
 */
public abstract class ProfileListFetcher extends UserProfilesFetcher {

    public ProfileListFetcher(Context context) {
        super(context);
    }

    protected void requestJson(String url, Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {
        execute(url, listener, errorListener);
    }

    /** The first page. */
    public abstract void fetchList(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    /** The page after the entry whose timestamp is startTimestamp. */
    public abstract void fetchPage(int startTimestamp, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener);

    public void fetchFirstPage(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        fetchList(listener, errorListener);
    }

    @Override
    public void getTop(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        fetchList(listener, errorListener);
    }

    @Override
    public void getTopAfter(int timestamp, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        fetchPage(timestamp, listener, errorListener);
    }

    /** The "profiles" reply as entries keyed by their timestamp. */
    public static List<FollowEntry> parseProfiles(JSONObject response) {
        List<FollowEntry> entries = new ArrayList<>();
        for (UserMetadata metadata : getUserProfilesFromResponse(response)) {
            entries.add(new FollowEntry(metadata.getUser(), metadata.getTimestamp(), metadata.getFollowingType()));
        }
        return entries;
    }
}
