/*
 * Stand-in for the backend's feed and event endpoints (part of BackendServer): the home feed
 * (feed/v4/), the older social feed (feed/v1), the user feed (feed/user/), the explore screen's top
 * profiles (user/top/), and the app, user,
 * report, track, attribution and notification events. Feeds are served from an in-memory list that
 * the tests can replace; every event posted is kept, in order, for the tests to read.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FeedRoutes {
    /** Rows of the home feed (feed/v4/), one JSON object each, in feed order. */
    public static final List<String> homeFeed = new CopyOnWriteArrayList<>();
    /** Items of the older feed (feed/v1) and of the user feed (feed/user/). */
    public static final List<String> socialFeed = new CopyOnWriteArrayList<>();
    public static final List<String> userTracks = new CopyOnWriteArrayList<>();
    /** The status the home feed answers with; a test sets another to make the feed fail. */
    public static volatile int homeFeedStatus = 200;
    /** Every event body posted, as "endpoint body", e.g. "app-event {...}". */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private FeedRoutes() {
    }

    public static void install(BackendServer server) {
        if (homeFeed.isEmpty()) {
            seed();
        }
        server.route("GET", "/feed/v4/?", call -> homeFeedStatus != 200
                ? new BackendServer.Reply(homeFeedStatus, "{\"detail\":\"feed unavailable\"}")
                : page(homeFeed, "feed", intParam(call, "offset", 0), 20));
        server.route("GET", "/feed/v1/?", call -> page(olderThan(socialFeed, intParam(call, "last_timestamp", Integer.MAX_VALUE)),
                "feed", 0, intParam(call, "limit", 20)));
        Store store = server.store;
        seedProfiles(store);
        server.route("GET", "/user/top/?", call -> topProfiles(store));
        server.route("GET", "/feed/user/?", call -> page(userTracks, "tracks", intParam(call, "position", 0), 20));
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

    /** The older feed pages backwards in time: the items whose track was uploaded before the cursor. */
    private static List<String> olderThan(List<String> items, int lastTimestamp) throws org.json.JSONException {
        List<String> older = new ArrayList<>();
        for (String item : items) {
            if (new org.json.JSONObject(item).getJSONObject("track").getInt("upload_ts") < lastTimestamp) {
                older.add(item);
            }
        }
        return older;
    }

    private static BackendServer.Reply page(List<String> items, String key, int offset, int limit) {
        StringBuilder body = new StringBuilder("{\"" + key + "\":[");
        int end = Math.min(items.size(), Math.max(offset, 0) + limit);
        for (int i = Math.max(offset, 0); i < end; i++) {
            if (body.charAt(body.length() - 1) != '[') {
                body.append(',');
            }
            body.append(items.get(i));
        }
        body.append("]}");
        return new BackendServer.Reply(200, body.toString());
    }

    /** Two creators with a weight, so the explore screen has top profiles to show. */
    private static void seedProfiles(Store store) {
        String[][] people = {{"Asha", "Rao"}, {"Ravi", "Das"}};
        for (int i = 0; i < people.length; i++) {
            Store.User user = store.userFor("creator-" + i, people[i][0], people[i][1]);
            user.weight = people.length - i;
            user.picture = "https://static.example/creator-" + i + ".png";
        }
    }

    /** The store's users with a weight, heaviest first. */
    private static BackendServer.Reply topProfiles(Store store) {
        List<Store.User> top = new ArrayList<>();
        for (Store.User user : store.users.values()) {
            if (user.weight > 0) {
                top.add(user);
            }
        }
        top.sort((a, b) -> Double.compare(b.weight, a.weight));
        StringBuilder body = new StringBuilder("{\"users\":[");
        for (Store.User user : top) {
            if (body.charAt(body.length() - 1) != '[') {
                body.append(',');
            }
            body.append(String.format(Locale.ENGLISH,
                    "{\"id\":%d,\"first_name\":\"%s\",\"last_name\":\"%s\",\"picture\":\"%s\",\"weight\":%s,\"following\":0}",
                    user.id, user.firstName, user.lastName, user.picture, user.weight));
        }
        return new BackendServer.Reply(200, body.append("]}").toString());
    }

    /** A track as the feeds send it. */
    public static String track(int id, String title, String channelId, int userId) {
        return String.format(Locale.ENGLISH,
                "{\"id\":%d,\"title\":\"%s\",\"upload_ts\":1700000000,\"url\":\"https://static.example/%d.mp3\","
                        + "\"status\":1,\"flags\":0,\"type\":2,\"channel_id\":\"%s\",\"user_id\":%d,"
                        + "\"tags\":[\"story\"],\"object_metadata\":{},\"duration\":300,\"language\":1}",
                id, title, id, channelId, userId);
    }

    /** A home feed row of the given type; metadata is a JSON object. */
    public static String row(int type, String metadata) {
        return String.format(Locale.ENGLISH, "{\"type\":%d,\"metadata\":%s}", type, metadata);
    }

    /** A home feed track row (type 12) of a channel's track. */
    public static String trackRow(int id, String title, String channelId) {
        String channel = String.format(Locale.ENGLISH,
                "{\"id\":\"%s\",\"name\":\"Channel %s\",\"img_url\":\"https://static.example/%s.png\","
                        + "\"subscribed\":0,\"category\":1,\"category_ids\":[1],\"premium\":0,\"original\":0,"
                        + "\"is_removed_from_history\":0}", channelId, channelId, channelId);
        return row(12, String.format(Locale.ENGLISH,
                "{\"track\":{\"track\":%s,\"channel\":%s,\"plays_count\":12,\"comments_count\":1,"
                        + "\"likes_count\":3,\"reaction_type\":0},\"channel_id\":\"%s\"}",
                track(id, title, channelId, 0), channel, channelId));
    }

    /** A first page that holds several row types: channels to explore, top users, a category, tracks. */
    public static void seed() {
        homeFeed.clear();
        homeFeed.add(row(2, "{\"extra\":{\"title\":\"Explore channels\"}}"));
        homeFeed.add(trackRow(101, "The first story", "c1"));
        homeFeed.add(row(4, "{}"));
        homeFeed.add(row(9, "{\"category_id\":1,\"extra\":{\"title\":\"Stories\"}}"));
        homeFeed.add(trackRow(102, "The second story", "c2"));
        socialFeed.clear();
        socialFeed.add(String.format(Locale.ENGLISH,
                "{\"track\":%s,\"comments_count\":0,\"plays_count\":5,\"reaction_type\":0,\"likes_count\":1,"
                        + "\"channel\":{\"name\":\"Channel c1\",\"img_url\":\"https://static.example/c1.png\",\"subscribed\":0}}",
                track(201, "A social track", "c1", 0)));
        userTracks.clear();
        userTracks.add(track(301, "A user track", "", 7));
    }
}
