/*
 * Stand-in for the backend's feed and event endpoints (part of BackendServer): the home feed
 * (feed/v4/, paged by offset), the older social feed (feed/v1, paged by last_timestamp and limit),
 * the user feed (feed/user/, paged by position), the explore screen's top profiles (user/top/), and
 * the app, user, report, attribution and notification events. The feeds are built from the store's
 * tracks, newest first, each with its channel or user as the viewer sees them; every event posted is
 * kept, in order, for the tests to read.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FeedRoutes {
    /** Rows of a home feed or user feed page. */
    static final int PAGE = 20;
    /** The status the home feed answers with; a test sets another to make the feed fail. */
    public static volatile int homeFeedStatus = 200;
    /** Every event body posted, as "endpoint body", e.g. "app-event {...}". */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private FeedRoutes() {
    }

    public static void install(BackendServer server) {
        Store store = server.store;
        server.route("GET", "/feed/v4/?", call -> homeFeedStatus != 200
                ? new BackendServer.Reply(homeFeedStatus, "{\"detail\":\"feed unavailable\"}")
                : page("feed", homeFeed(store, store.sessionUser(call)), intParam(call, "offset", 0), PAGE));
        server.route("GET", "/feed/v1/?", call -> {
            int before = intParam(call, "last_timestamp", Integer.MAX_VALUE);
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject item : items(store, store.sessionUser(call), false)) {
                if (item.getJSONObject("track").getInt("upload_ts") < before) items.add(item);
            }
            return page("feed", items, 0, intParam(call, "limit", PAGE));
        });
        server.route("GET", "/user/top/?", call -> topProfiles(store, store.sessionUser(call)));
        server.route("GET", "/feed/user/?", call -> page("user_tracks", items(store, store.sessionUser(call), true),
                intParam(call, "position", 0), PAGE));
        for (String name : new String[]{"app-event", "user-event", "report-event", "track-event",
                "attribution", "notification-event"}) {
            server.route("POST", "/" + name + "/?", call -> {
                events.add(name + " " + call.bodyText());
                return new BackendServer.Reply(201, "{\"status\":\"ok\"}");
            });
        }
    }

    /** The events posted to one endpoint, oldest first. */
    public static List<String> eventsFor(String endpoint) {
        List<String> found = new ArrayList<>();
        for (String e : events) {
            if (e.startsWith(endpoint + " ")) {
                found.add(e.substring(endpoint.length() + 1));
            }
        }
        return found;
    }

    private static int intParam(BackendServer.Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.query.getOrDefault(name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static BackendServer.Reply page(String key, List<JSONObject> items, int offset, int limit) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = Math.max(offset, 0); i < items.size() && list.length() < limit; i++) {
            list.put(items.get(i));
        }
        return new BackendServer.Reply(200, new JSONObject().put(key, list).toString());
    }

    /**
     * The store's tracks, newest first, as the feeds send them: the track, its counters and the
     * viewer's reaction, with its channel or, for a user's own track, its user. usersOnly keeps the
     * users' own tracks.
     */
    private static List<JSONObject> items(Store store, Store.User viewer, boolean usersOnly) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject t : store.newestTracks()) {
            JSONObject track = store.trackFor(t, viewer);
            JSONObject item = new JSONObject().put("track", track);
            for (String key : new String[]{"plays_count", "comments_count", "likes_count", "shares_count", "reaction_type"}) {
                item.put(key, track.getInt(key));
            }
            JSONObject channel = store.channels.get(t.optString("channel_id"));
            Store.User user = store.users.get(t.getLong("user_id"));
            if (channel != null && !usersOnly) {
                items.add(item.put("channel", store.channelFor(channel, viewer)));
            } else if (user != null && !t.has("channel_id")) {
                items.add(item.put("user", user.dataJson()
                        .put("following", viewer != null && viewer.followees.contains(user.id) ? 1 : 0)));
            }
        }
        return items;
    }

    /** The home feed: explore channels, top users and a row per category, then a row per track (a channel's: type 1). */
    private static List<JSONObject> homeFeed(Store store, Store.User viewer) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        rows.add(row(2, new JSONObject().put("extra", new JSONObject().put("title", "Explore channels"))));
        rows.add(row(4, new JSONObject()));
        for (JSONObject category : store.categories) {
            rows.add(row(9, new JSONObject().put("category_id", category.getInt("id"))
                    .put("extra", new JSONObject().put("title", category.getString("name")))));
        }
        for (JSONObject item : items(store, viewer, false)) {
            rows.add(row(item.has("channel") ? 1 : 12, new JSONObject().put("track", item)
                    .put("channel_id", item.getJSONObject("track").opt("channel_id"))));
        }
        return rows;
    }

    private static JSONObject row(int type, JSONObject metadata) throws JSONException {
        return new JSONObject().put("type", type).put("metadata", metadata);
    }

    /** The store's users with a weight, heaviest first, and whether the viewer follows each. */
    private static BackendServer.Reply topProfiles(Store store, Store.User viewer) throws JSONException {
        List<Store.User> top = new ArrayList<>();
        for (Store.User user : store.users.values()) {
            if (user.weight > 0) {
                top.add(user);
            }
        }
        top.sort((a, b) -> Double.compare(b.weight, a.weight));
        JSONArray list = new JSONArray();
        for (Store.User user : top) {
            list.put(user.dataJson().put("id", user.id).put("weight", user.weight)
                    .put("following", viewer != null && viewer.followees.contains(user.id) ? 1 : 0));
        }
        return new BackendServer.Reply(200, new JSONObject().put("users", list).toString());
    }
}
