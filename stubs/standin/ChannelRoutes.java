/*
 * Stand-in for the app's backend (see BackendServer): the channel, track, search and download
 * endpoints, on an in-memory list of channels and tracks. A subscription, reaction, share, move or
 * edit changes what the next list answers.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChannelRoutes {
    /** The signed-in user of the stand-in. */
    public static final long ME = 1;

    private static Store store;
    public static Map<String, JSONObject> channels;
    public static Map<Integer, JSONObject> tracks;
    public static Map<Long, Set<String>> subscriptions;
    public static final List<JSONObject> channelRequests = new ArrayList<>();
    private static int nextTrackId = 100;
    private static int nextChannelId = 100;

    private ChannelRoutes() {
    }

    /** Registers the routes on the server, with a few channels and tracks to start from. */
    public static synchronized void install(BackendServer server) {
        store = server.store;
        channels = store.channels;
        tracks = store.tracks;
        subscriptions = store.subscriptions;
        if (channels.isEmpty()) {
            seed();
        }
        route(server, "GET", "/channels/*", c -> listChannels(c.query.get("language"), null));
        route(server, "GET", "/(\\d+)/channels/?", c -> listChannels(null, Long.parseLong(c.match.group(1))));
        route(server, "GET", "/channel/([^/]+)/?", c -> {
            JSONObject ch = channels.get(c.match.group(1));
            return ch == null ? notFound() : ok(new JSONObject().put("channel_data", ch));
        });
        route(server, "GET", "/channel-category/?", c -> ok(new JSONObject().put("categories", new JSONArray()
                .put(new JSONObject().put("id", 1).put("name", "Stories"))
                .put(new JSONObject().put("id", 2).put("name", "Music")))));
        route(server, "POST", "/channel-subscription/?", ChannelRoutes::subscribe);
        route(server, "GET", "/subscribed-channels/?", c -> {
            long user = c.query.containsKey("user_id") ? Long.parseLong(c.query.get("user_id")) : me(c);
            JSONArray list = new JSONArray();
            for (String id : subscriptions.getOrDefault(user, Set.of())) {
                if (channels.containsKey(id)) list.put(withState(channels.get(id)));
            }
            return ok(new JSONObject().put("channels", list));
        });
        route(server, "POST", "/create-channel/?", ChannelRoutes::createChannel);
        route(server, "*", "/update-channel/?([^/]+)/?", ChannelRoutes::updateChannel);
        route(server, "POST", "/request-channel/?", c -> {
            channelRequests.add(new JSONObject(c.bodyText()));
            return ok(new JSONObject().put("status", "ok"));
        });
        route(server, "GET", "/channel-track/(\\d+)/?", c -> {
            JSONObject t = tracks.get(Integer.parseInt(c.match.group(1)));
            if (t == null) return notFound();
            return ok(new JSONObject().put("channel", withState(channels.get(t.getString("channel_id"))))
                    .put("track", t));
        });
        route(server, "POST", "/channel-tracks(/v2)?/?", c -> {
            String channelId = new JSONObject(c.bodyText()).optString("channel_id");
            JSONArray list = new JSONArray();
            for (JSONObject t : tracks.values()) {
                if (t.getString("channel_id").equals(channelId)) list.put(t);
            }
            return ok(new JSONObject().put("tracks", list));
        });
        route(server, "GET", "/user-track/(\\d+)/?", c -> {
            JSONObject t = tracks.get(Integer.parseInt(c.match.group(1)));
            return t == null ? notFound() : ok(new JSONObject().put("track", t).put("user", user(t.getLong("user_id"))));
        });
        route(server, "POST", "/user-tracks(/v1)?/?", c -> {
            JSONObject body = c.body.length == 0 ? new JSONObject() : new JSONObject(c.bodyText());
            JSONArray list = new JSONArray();
            for (JSONObject t : tracks.values()) {
                if (!body.has("user_id") || t.getLong("user_id") == body.getLong("user_id")) list.put(t);
            }
            return ok(new JSONObject().put("tracks", list));
        });
        route(server, "*", "/track/?(\\d+)/?", ChannelRoutes::changeTrack);
        route(server, "POST", "/reaction/?", c -> {
            JSONObject body = new JSONObject(c.bodyText());
            JSONObject t = tracks.get(body.getInt("track_id"));
            if (t == null) return notFound();
            int type = body.optInt("type", body.optInt("reaction_type"));
            int old = t.optInt("reaction_type");
            if (old == 0 && type != 0) t.put("likes_count", t.optInt("likes_count") + 1);
            if (old != 0 && type == 0) t.put("likes_count", Math.max(0, t.optInt("likes_count") - 1));
            t.put("reaction_type", type);
            return ok(new JSONObject().put("likes_count", t.getInt("likes_count")));
        });
        route(server, "POST", "/share-track/?(\\d+)/?", c -> {
            JSONObject t = tracks.get(Integer.parseInt(c.match.group(1)));
            if (t == null) return notFound();
            t.put("shares_count", t.optInt("shares_count") + 1);
            return ok(new JSONObject().put("shares_count", t.getInt("shares_count")));
        });
        route(server, "*", "/search/?", ChannelRoutes::search);
        route(server, "GET", "/music-list/?", c -> ok(new JSONObject().put("music_list", new JSONArray()
                .put(new JSONObject().put("id", 1).put("title", "Calm").put("audio_url", "https://static.example/calm.mp3")
                        .put("img_url", "https://static.example/calm.png").put("category", "ambient"))
                // The "no music" choice: new drafts carry music_id 0 and join to it.
                .put(new JSONObject().put("id", 0).put("title", "No music").put("img_url", "https://static.example/none.png")
                        .put("category", "none")))));
    }

    private static void seed() {
        addChannel("c1", "Night Stories", "Stories to fall asleep to, one a night.", 1, 1, 7);
        addChannel("c2", "Morning Music", "Songs for the start of the day.", 1, 2, 8);
        addChannel("c3", "Kahaniyan", "Hindi stories.", 2, 1, 7);
        addTrack("c1", "The Lighthouse", 7);
        addTrack("c1", "The Owl", 7);
        addTrack("c2", "Sunrise", 8);
        addTrack("c3", "Raja", 7);
    }

    public static JSONObject addChannel(String id, String name, String description, int language, int category,
                                        long creator) {
        try {
            JSONObject ch = new JSONObject().put("id", id).put("name", name).put("description", description)
                    .put("img_url", "https://static.example/" + id + ".png").put("language", language)
                    .put("client_flags", 0).put("category", category).put("creator", creator)
                    .put("subscribed", 0).put("subscribers_count", 0).put("comments_count", 0)
                    .put("plays_count", 0).put("status", 1).put("config", "{}").put("price", 0)
                    .put("currency", "INR").put("purchased", 0).put("weight", 0.0).put("tags", "")
                    .put("category_ids", new JSONArray().put(category)).put("premium", 0).put("original", 0)
                    .put("is_removed_from_history", 0);
            channels.put(id, ch);
            return ch;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject addTrack(String channelId, String title, long userId) {
        try {
            int id = nextTrackId++;
            JSONObject t = new JSONObject().put("id", id).put("title", title).put("upload_ts", 1700000000 + id)
                    .put("url", "https://static.example/track/" + id + ".mp3").put("duration", 60).put("status", 1)
                    .put("flags", 0).put("state", 0).put("channel_id", channelId).put("user_id", userId)
                    .put("reaction_type", 0).put("plays_count", 0).put("comments_count", 0).put("likes_count", 0)
                    .put("shares_count", 0).put("weight", 0.0).put("time_spent", 0)
                    .put("object_metadata", new JSONObject()).put("type", 1).put("language", 1).put("position", 0)
                    .put("price_in_coins", 0).put("purchased", 0).put("tags", new JSONArray());
            tracks.put(id, t);
            return t;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user the current request comes from (the routes run one at a time). */
    private static volatile long viewer = ME;

    private static void route(BackendServer server, String method, String regex, BackendServer.Handler handler) {
        server.route(method, regex, c -> {
            viewer = me(c);
            return handler.handle(c);
        });
    }

    /** The signed-in user of the request, or ME when it carries no session. */
    static long me(BackendServer.Call c) {
        Store.User user = store.sessionUser(c);
        return user == null ? ME : user.id;
    }

    private static JSONObject withState(JSONObject ch) throws Exception {
        JSONObject copy = new JSONObject(ch.toString());
        copy.put("subscribed", subscriptions.getOrDefault(viewer, Set.of()).contains(ch.getString("id")) ? 1 : 0);
        int count = 0;
        for (Set<String> s : subscriptions.values()) {
            if (s.contains(ch.getString("id"))) count++;
        }
        copy.put("subscribers_count", count);
        return copy;
    }

    private static BackendServer.Reply listChannels(String language, Long creator) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject ch : channels.values()) {
            if (language != null && ch.getInt("language") != Integer.parseInt(language)) continue;
            if (creator != null && ch.getLong("creator") != creator) continue;
            list.put(withState(ch));
        }
        return ok(new JSONObject().put("channels", list));
    }

    /** {"subscriptions":[{"channel_id","type"}]}: type 1 subscribes, any other unsubscribes. */
    private static BackendServer.Reply subscribe(BackendServer.Call c) throws Exception {
        JSONObject body = new JSONObject(c.bodyText());
        // The older feed screens post one {channel_id, type} instead of a list.
        JSONArray list = body.has("subscriptions") ? body.getJSONArray("subscriptions") : new JSONArray().put(body);
        Set<String> mine = subscriptions.computeIfAbsent(me(c), k -> ConcurrentHashMap.newKeySet());
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            if (!channels.containsKey(s.getString("channel_id"))) return notFound();
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            if (s.getInt("type") == 1) mine.add(s.getString("channel_id"));
            else mine.remove(s.getString("channel_id"));
        }
        return ok(new JSONObject().put("status", "ok"));
    }

    private static BackendServer.Reply createChannel(BackendServer.Call c) throws Exception {
        Map<String, String> f = formFields(c);
        JSONObject ch = addChannel("n" + (nextChannelId++), f.getOrDefault("name", ""),
                f.getOrDefault("description", ""), parseInt(f.get("language"), 1), parseInt(f.get("category"), 1), ME);
        if (f.containsKey("config")) ch.put("config", f.get("config"));
        return ok(new JSONObject().put("channel_data", ch).put("channel_id", ch.getString("id")));
    }

    private static BackendServer.Reply updateChannel(BackendServer.Call c) throws Exception {
        JSONObject ch = channels.get(c.match.group(1));
        if (ch == null) return notFound();
        Map<String, String> f = formFields(c);
        for (String key : new String[]{"name", "description", "config"}) {
            if (f.containsKey(key)) ch.put(key, f.get(key));
        }
        for (String key : new String[]{"language", "category"}) {
            if (f.containsKey(key)) ch.put(key, parseInt(f.get(key), ch.getInt(key)));
        }
        return ok(new JSONObject().put("channel_data", ch));
    }

    /** PUT /track/{id}/: moves or renames a track; DELETE (or "flags"/"status": 2) removes it. */
    private static BackendServer.Reply changeTrack(BackendServer.Call c) throws Exception {
        int id = Integer.parseInt(c.match.group(1));
        JSONObject t = tracks.get(id);
        if (t == null) return notFound();
        JSONObject body = c.body.length == 0 ? new JSONObject() : new JSONObject(c.bodyText());
        if (c.method.equals("DELETE") || body.optInt("flags") == 2 || body.optInt("status") == 2) {
            tracks.remove(id);
            return ok(new JSONObject().put("status", "deleted"));
        }
        if (body.has("channel_id")) {
            if (!channels.containsKey(body.getString("channel_id"))) return notFound();
            t.put("channel_id", body.getString("channel_id"));
        }
        if (body.has("title")) t.put("title", body.getString("title"));
        return ok(new JSONObject().put("track", t));
    }

    /** Channels whose name holds the query, as the suggestion list the app parses. */
    private static BackendServer.Reply search(BackendServer.Call c) throws Exception {
        String q = c.query.get("query");
        if (q == null && c.body.length > 0) q = new JSONObject(c.bodyText()).optString("query");
        if (q == null) q = c.query.getOrDefault("q", "");
        q = q.toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (JSONObject ch : channels.values()) {
            if (!q.isEmpty() && ch.getString("name").toLowerCase(Locale.ROOT).contains(q)) {
                list.put(new JSONObject().put("type", "channel").put("value", ch));
            }
        }
        // Users whose name starts with the query: also the @mention suggestions of the comments.
        for (Store.User user : store.users.values()) {
            if (!q.isEmpty() && (user.firstName + " " + user.lastName).toLowerCase(Locale.ROOT).startsWith(q)) {
                list.put(new JSONObject().put("type", "user")
                        .put("value", new JSONObject().put("id", user.id).put("data", user.dataJson())));
            }
        }
        return ok(new JSONObject().put("suggestions", list));
    }

    private static JSONObject user(long id) throws Exception {
        return new JSONObject().put("id", id).put("data", new JSONObject().put("first_name", "User")
                .put("last_name", String.valueOf(id)).put("picture", "https://static.example/u" + id + ".png")
                .put("bio", "").put("rank", 0)).put("flags", 0).put("time_created", 1700000000);
    }

    /** The fields of a multipart form, or of a JSON body. */
    static Map<String, String> formFields(BackendServer.Call c) throws Exception {
        Map<String, String> f = new LinkedHashMap<>();
        String type = c.headers.getOrDefault("content-type", "");
        String text = new String(c.body, StandardCharsets.ISO_8859_1);
        if (type.contains("multipart")) {
            Matcher m = Pattern.compile("name=\"([^\"]+)\"(?:; filename=\"[^\"]*\")?\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--",
                    Pattern.DOTALL).matcher(text);
            while (m.find()) {
                f.put(m.group(1), new String(m.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (text.trim().startsWith("{")) {
            JSONObject o = new JSONObject(c.bodyText());
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                f.put(k, String.valueOf(o.get(k)));
            }
        }
        return f;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    private static BackendServer.Reply ok(JSONObject o) {
        return new BackendServer.Reply(200, o.toString());
    }

    private static BackendServer.Reply notFound() {
        return new BackendServer.Reply(404, "{\"detail\":\"Not found.\"}");
    }
}
