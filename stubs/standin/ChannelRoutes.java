/*
 * Stand-in for the app's backend (see BackendServer): the channel, category, track, subscription,
 * reaction, search and music endpoints, on the store's channels and tracks. What a user changes
 * (subscribe, react, share, create or update a channel, move or delete a track) needs the session's
 * user and changes what the next answers hold; lists and counts come from the store and the viewer.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers the channel and track endpoints on a BackendServer, sharing its Store through a static
 * field that install() sets. When the store has no channels, install() also seeds users 7 and 8,
 * two categories, three channels and four tracks. Handlers read the viewer from store.sessionUser
 * and build each channel or track answer with store.channelFor or store.trackFor, so counts and
 * flags follow that viewer. Subscribing, reacting, sharing and channel or track edits answer 401
 * without a session, and channel or track edits answer 403 unless the viewer is the creator or
 * uploader. Channel requests are only appended to channelRequests, and the music list is fixed.
 */
public final class ChannelRoutes {
    public static final List<JSONObject> channelRequests = new ArrayList<>();
    private static Store store;

    private ChannelRoutes() {
    }

    /** Registers the routes on the server, with a few users, channels and tracks to start from. */
    public static synchronized void install(BackendServer server) {
        store = server.store;
        if (store.channels.isEmpty()) {
            try {
                seed();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        server.route("GET", "/channels/*", c -> listChannels(c, c.query.get("language"), null));
        server.route("GET", "/(\\d+)/channels/?", c -> listChannels(c, null, Long.parseLong(c.match.group(1))));
        server.route("GET", "/channel/([^/]+)/?", c -> {
            JSONObject ch = store.channels.get(c.match.group(1));
            return ch == null ? notFound() : ok(new JSONObject().put("channel_data", store.channelFor(ch, store.sessionUser(c))));
        });
        server.route("GET", "/channel-category/?", c -> ok(new JSONObject().put("categories", new JSONArray(store.categories))));
        server.route("POST", "/channel-subscription/?", ChannelRoutes::subscribe);
        server.route("GET", "/subscribed-channels/?", c -> {
            Store.User viewer = store.sessionUser(c);
            if (!c.query.containsKey("user_id") && viewer == null) return signedOut();
            long user = c.query.containsKey("user_id") ? Long.parseLong(c.query.get("user_id")) : viewer.id;
            JSONArray list = new JSONArray();
            for (String id : store.subscriptions.getOrDefault(user, Set.of())) {
                if (store.channels.containsKey(id)) list.put(store.channelFor(store.channels.get(id), viewer));
            }
            return ok(new JSONObject().put("channels", list));
        });
        server.route("POST", "/create-channel/?", ChannelRoutes::createChannel);
        server.route("*", "/update-channel/?([^/]+)/?", ChannelRoutes::updateChannel);
        server.route("POST", "/request-channel/?", c -> {
            channelRequests.add(new JSONObject(c.bodyText()));
            return ok(new JSONObject().put("status", "ok"));
        });
        server.route("GET", "/channel-track/(\\d+)/?", c -> {
            JSONObject t = store.tracks.get(Integer.parseInt(c.match.group(1)));
            // A user's own track has no channel.
            JSONObject ch = t == null ? null : store.channels.get(t.optString("channel_id"));
            if (ch == null) return notFound();
            Store.User viewer = store.sessionUser(c);
            return ok(new JSONObject().put("channel", store.channelFor(ch, viewer)).put("track", store.trackFor(t, viewer)));
        });
        server.route("POST", "/channel-tracks(/v2)?/?", c -> {
            String channelId = new JSONObject(c.bodyText()).optString("channel_id");
            JSONArray list = new JSONArray();
            for (JSONObject t : new ArrayList<>(store.tracks.values())) {
                if (t.optString("channel_id").equals(channelId)) list.put(store.trackFor(t, store.sessionUser(c)));
            }
            return ok(new JSONObject().put("tracks", list));
        });
        server.route("GET", "/user-track/(\\d+)/?", c -> {
            JSONObject t = store.tracks.get(Integer.parseInt(c.match.group(1)));
            Store.User user = t == null ? null : store.users.get(t.getLong("user_id"));
            if (user == null) return notFound();
            return ok(new JSONObject().put("track", store.trackFor(t, store.sessionUser(c))).put("user", store.userJson(user)));
        });
        // A user's own tracks (none of a channel), newest first; a later page asks for those uploaded before last_timestamp.
        server.route("POST", "/user-tracks(/v1)?/?", c -> {
            JSONObject body = c.body.length == 0 ? new JSONObject() : new JSONObject(c.bodyText());
            long before = body.optLong("last_timestamp", Long.MAX_VALUE);
            JSONArray list = new JSONArray();
            for (JSONObject t : store.newestTracks()) {
                if ((!body.has("user_id") || t.getLong("user_id") == body.getLong("user_id")) && t.isNull("channel_id")
                        && t.getLong("upload_ts") < before) list.put(store.trackFor(t, store.sessionUser(c)));
            }
            return ok(new JSONObject().put("tracks", list));
        });
        server.route("*", "/track/?(\\d+)/?", ChannelRoutes::changeTrack);
        server.route("POST", "/reaction/?", c -> {
            Store.User user = store.sessionUser(c);
            if (user == null) return signedOut();
            JSONObject body = new JSONObject(c.bodyText());
            JSONObject t = store.tracks.get(body.getInt("track_id"));
            if (t == null) return notFound();
            Integer id = store.react(user.id, t.getInt("id"), body.getInt("type"));
            // The reaction's id (the one taken back, on a take-back): the app moves the count only with an id.
            return ok(new JSONObject().put("likes_count", store.trackFor(t, user).getInt("likes_count")).put("id", id));
        });
        server.route("POST", "/share-track/?(\\d+)/?", c -> {
            if (store.sessionUser(c) == null) return signedOut();
            JSONObject t = store.tracks.get(Integer.parseInt(c.match.group(1)));
            if (t == null) return notFound();
            t.put("shares_count", t.optInt("shares_count") + 1);
            return ok(new JSONObject().put("shares_count", t.getInt("shares_count")));
        });
        server.route("*", "/search/?", ChannelRoutes::search);
        server.route("GET", "/music-list/?", c -> ok(new JSONObject().put("music_list", new JSONArray()
                .put(new JSONObject().put("id", 1).put("title", "Calm").put("audio_url", store.url("/audio/calm.mp3"))
                        .put("img_url", store.url("/img/calm.png")).put("category", "ambient"))
                // The "no music" choice: new drafts carry music_id 0 and join to it.
                .put(new JSONObject().put("id", 0).put("title", "No music").put("img_url", store.url("/img/none.png"))
                        .put("category", "none")))));
    }

    /** Two creators (users 7 and 8, the explore screen's top profiles), their channels and tracks. */
    private static void seed() throws Exception {
        store.addUser(7, "Asha", "Rao").weight = 2;
        store.addUser(8, "Ravi", "Das").weight = 1;
        for (Store.User creator : List.of(store.users.get(7L), store.users.get(8L))) {
            creator.picture = store.url("/img/user-" + creator.id + ".png");
        }
        store.addCategory(1, "Stories");
        store.addCategory(2, "Music");
        store.addChannel("c1", "Night Stories", "Stories to fall asleep to, one a night.", 1, 1, 7);
        store.addChannel("c2", "Morning Music", "Songs for the start of the day.", 1, 2, 8);
        store.addChannel("c3", "Kahaniyan", "Hindi stories.", 2, 1, 7);
        store.addTrack("c1", "The Lighthouse", 7);
        store.addTrack("c1", "The Owl", 7);
        store.addTrack("c2", "Sunrise", 8);
        store.addTrack("c3", "Raja", 7);
    }

    private static BackendServer.Reply listChannels(BackendServer.Call c, String language, Long creator) throws Exception {
        Store.User viewer = store.sessionUser(c);
        JSONArray list = new JSONArray();
        for (JSONObject ch : new ArrayList<>(store.channels.values())) {
            if (language != null && ch.getInt("language") != Integer.parseInt(language)) continue;
            if (creator != null && ch.getLong("creator") != creator) continue;
            list.put(store.channelFor(ch, viewer));
        }
        return ok(new JSONObject().put("channels", list));
    }

    /** {"subscriptions":[{"channel_id","type"}]}: type 1 subscribes, any other unsubscribes. */
    private static BackendServer.Reply subscribe(BackendServer.Call c) throws Exception {
        Store.User user = store.sessionUser(c);
        if (user == null) return signedOut();
        JSONObject body = new JSONObject(c.bodyText());
        // The older feed screens post one {channel_id, type} instead of a list.
        JSONArray list = body.has("subscriptions") ? body.getJSONArray("subscriptions") : new JSONArray().put(body);
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            if (!store.channels.containsKey(s.getString("channel_id"))) return notFound();
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            store.subscribe(user.id, s.getString("channel_id"), s.getInt("type") == 1);
        }
        return ok(new JSONObject().put("status", "ok"));
    }

    private static BackendServer.Reply createChannel(BackendServer.Call c) throws Exception {
        Store.User user = store.sessionUser(c);
        if (user == null) return signedOut();
        Map<String, String> f = formFields(c);
        JSONObject ch = store.addChannel(null, f.getOrDefault("name", ""), f.getOrDefault("description", ""),
                parseInt(f.get("language"), 1), parseInt(f.get("category"), 1), user.id);
        if (f.containsKey("config")) ch.put("config", f.get("config"));
        return ok(new JSONObject().put("channel_data", store.channelFor(ch, user)).put("channel_id", ch.getString("id")));
    }

    private static BackendServer.Reply updateChannel(BackendServer.Call c) throws Exception {
        Store.User user = store.sessionUser(c);
        if (user == null) return signedOut();
        JSONObject ch = store.channels.get(c.match.group(1));
        if (ch == null) return notFound();
        if (ch.getLong("creator") != user.id) return AccountRoutes.detail(403, "Not the channel's creator.");
        Map<String, String> f = formFields(c);
        for (String key : new String[]{"name", "description", "config"}) {
            if (f.containsKey(key)) ch.put(key, f.get(key));
        }
        for (String key : new String[]{"language", "category"}) {
            if (f.containsKey(key)) ch.put(key, parseInt(f.get(key), ch.getInt(key)));
        }
        return ok(new JSONObject().put("channel_data", store.channelFor(ch, user)));
    }

    /**
     * PUT /track/{id}/ by its uploader: moves (channel_id, null for none) or renames a track; DELETE
     * (or "flags"/"status": 2) removes it.
     */
    private static BackendServer.Reply changeTrack(BackendServer.Call c) throws Exception {
        Store.User user = store.sessionUser(c);
        if (user == null) return signedOut();
        int id = Integer.parseInt(c.match.group(1));
        JSONObject t = store.tracks.get(id);
        if (t == null) return notFound();
        if (t.getLong("user_id") != user.id) return AccountRoutes.detail(403, "Not the track's uploader.");
        JSONObject body = c.body.length == 0 ? new JSONObject() : new JSONObject(c.bodyText());
        if (c.method.equals("DELETE") || body.optInt("flags") == 2 || body.optInt("status") == 2) {
            store.tracks.remove(id);
            return ok(new JSONObject().put("status", "deleted"));
        }
        if (body.has("channel_id") && !body.isNull("channel_id")
                && !store.channels.containsKey(body.getString("channel_id"))) return notFound();
        if (body.has("channel_id")) t.put("channel_id", body.isNull("channel_id") ? null : body.getString("channel_id"));
        if (body.has("title")) t.put("title", body.getString("title"));
        return ok(new JSONObject().put("track", store.trackFor(t, user)));
    }

    /** Channels whose name holds the query, as the suggestion list the app parses. */
    private static BackendServer.Reply search(BackendServer.Call c) throws Exception {
        String q = c.query.get("query");
        if (q == null && c.body.length > 0) q = new JSONObject(c.bodyText()).optString("query");
        if (q == null) q = c.query.getOrDefault("q", "");
        q = q.toLowerCase(Locale.ROOT);
        JSONArray list = new JSONArray();
        for (JSONObject ch : new ArrayList<>(store.channels.values())) {
            if (!q.isEmpty() && ch.getString("name").toLowerCase(Locale.ROOT).contains(q)) {
                list.put(new JSONObject().put("type", "channel").put("value", store.channelFor(ch, store.sessionUser(c))));
            }
        }
        // Users whose name starts with the query: also the @mention suggestions of the comments.
        for (Store.User user : store.users.values()) {
            if (!q.isEmpty() && (user.firstName + " " + user.lastName).toLowerCase(Locale.ROOT).startsWith(q)) {
                list.put(new JSONObject().put("type", "user").put("value", store.userJson(user)));
            }
        }
        return ok(new JSONObject().put("suggestions", list));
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

    private static BackendServer.Reply signedOut() throws Exception {
        return AccountRoutes.detail(401, "Authentication credentials were not provided.");
    }

    private static BackendServer.Reply notFound() {
        return new BackendServer.Reply(404, "{\"detail\":\"Not found.\"}");
    }
}
