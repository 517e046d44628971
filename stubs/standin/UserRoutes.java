/*
 * Stand-in backend routes for users: follow and unfollow, the paged profile lists (followers,
 * followees, a channel's subscribers, a track's likes) and blocking. Lists are newest first; a
 * page after start_timestamp holds the entries made before it.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Registers handlers that read and change the server's shared store, answering 401 to follow or
 * block posts without a session user. Each profile list starts as pairs of user id and a time from
 * the store's since map under a "from>to" key, 0 when absent. The pairs are sorted newest first,
 * kept only when below start_timestamp, cut at limit (20 by default) and marked with whether the
 * session user follows each one.
 */
public final class UserRoutes {

    private UserRoutes() {
    }

    public static void install(BackendServer server) {
        Store store = server.store;
        server.route("POST", "/following/?", call -> following(store, call));
        server.route("GET", "/follower/profiles/?", call -> {
            long followee = Long.parseLong(call.query.get("followee_user_id"));
            List<long[]> rows = new ArrayList<>();
            for (Store.User u : store.users.values()) {
                if (u.followees.contains(followee)) rows.add(new long[]{u.id, store.since.getOrDefault(u.id + ">" + followee, 0)});
            }
            return profiles(store, call, rows);
        });
        server.route("GET", "/followee/profiles/?", call -> {
            long followerId = Long.parseLong(call.query.get("follower_user_id"));
            Store.User follower = store.users.get(followerId);
            List<long[]> rows = new ArrayList<>();
            if (follower != null) {
                for (long id : follower.followees) rows.add(new long[]{id, store.since.getOrDefault(followerId + ">" + id, 0)});
            }
            return profiles(store, call, rows);
        });
        server.route("GET", "/subscriber/profiles/?", call -> {
            String channel = call.query.get("channel_id");
            return profiles(store, call, rows(store, store.subscribers(channel), "channel:" + channel));
        });
        server.route("GET", "/reaction/profiles/?", call -> {
            int track = Integer.parseInt(call.query.get("track_id"));
            return profiles(store, call, rows(store, store.trackReactions.getOrDefault(track, Map.of()).keySet(), "track:" + track));
        });
        server.route("GET", "/blocked/(\\d+)/?", call -> {
            Store.User owner = store.users.get(Long.parseLong(call.match.group(1)));
            Store.User viewer = store.sessionUser(call);
            boolean blocked = owner != null && viewer != null && owner.blocked.contains(viewer.id);
            return AccountRoutes.json(200, new JSONObject().put("blocked", blocked ? 1 : 0));
        });
        server.route("POST", "/blocked/(\\d+)/?", call -> {
            Store.User viewer = store.sessionUser(call);
            if (viewer == null) return AccountRoutes.detail(401, "Authentication credentials were not provided.");
            long id = Long.parseLong(call.match.group(1));
            if (new JSONObject(call.bodyText()).optInt("type", 1) == 1) {
                viewer.blocked.add(id);
                store.follow(viewer, id, false);
            } else {
                viewer.blocked.remove(id);
            }
            return AccountRoutes.json(200, new JSONObject().put("blocking", viewer.blocked.contains(id) ? 1 : 0));
        });
    }

    private static BackendServer.Reply following(Store store, BackendServer.Call call) throws JSONException {
        Store.User viewer = store.sessionUser(call);
        if (viewer == null) return AccountRoutes.detail(401, "Authentication credentials were not provided.");
        JSONObject body = new JSONObject(call.bodyText());
        long followee = body.getLong("followee_user_id");
        if (!store.users.containsKey(followee) || followee == viewer.id) return AccountRoutes.detail(400, "Bad user.");
        store.follow(viewer, followee, body.getInt("type") == 1);
        return AccountRoutes.json(200, new JSONObject().put("following", viewer.followees.contains(followee) ? 1 : 0));
    }

    /** Rows of a channel's subscribers or a track's reacting users, timed by the store's "key>user" entries. */
    private static List<long[]> rows(Store store, Collection<Long> ids, String key) {
        List<long[]> rows = new ArrayList<>();
        for (long id : ids) rows.add(new long[]{id, store.since.getOrDefault(key + ">" + id, 0)});
        return rows;
    }

    /** {"profiles": [{"user": {"id", "data"}, "timestamp", "following"}]}, newest first, one page. */
    private static BackendServer.Reply profiles(Store store, BackendServer.Call call, List<long[]> rows)
            throws JSONException {
        Store.User viewer = store.sessionUser(call);
        String start = call.query.get("start_timestamp");
        int limit = Integer.parseInt(call.query.getOrDefault("limit", "20"));
        rows.sort(Collections.reverseOrder((a, b) -> Long.compare(a[1], b[1])));
        JSONArray list = new JSONArray();
        for (long[] row : rows) {
            Store.User user = store.users.get(row[0]);
            if (user == null || (start != null && row[1] >= Long.parseLong(start))) continue;
            if (list.length() == limit) break;
            list.put(new JSONObject()
                    .put("user", new JSONObject().put("id", user.id).put("data", user.dataJson()))
                    .put("timestamp", row[1])
                    .put("following", viewer != null && viewer.followees.contains(user.id) ? 1 : 0));
        }
        return AccountRoutes.json(200, new JSONObject().put("profiles", list));
    }
}
