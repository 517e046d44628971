/*
 * Stand-in for the backend's data: the in-memory store behind BackendServer's routes. Users and
 * their sign-in sessions, follows, channels, tracks, subscriptions and reactions (kept per user),
 * categories and live stations; the routes compute every answer from these and the session.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {

    public static final class User {
        public final long id;
        public String firstName = "";
        public String lastName = "";
        public String picture = "";
        public String gender = "";
        public String bio = "";
        public long flags;
        /** Flag bit 4, the first upload's notice: null before it, true until the user's own answer has carried it. */
        public Boolean uploadNotice;
        public double weight;
        public Integer language;
        /** Null while unpaid. */
        public JSONObject subscription;
        /** Settings sent to user-profile/ (language, timezone_offset, onboarding channel...). */
        public final JSONObject props = new JSONObject();
        /** Ids of the users this one follows. */
        public final Set<Long> followees = ConcurrentHashMap.newKeySet();
        /** Ids of the users this one has blocked. */
        public final Set<Long> blocked = ConcurrentHashMap.newKeySet();

        User(long id) {
            this.id = id;
        }

        /** The "profile" object the app reads: id, flags, weight and the profile data. */
        public JSONObject profileJson() throws JSONException {
            return new JSONObject()
                    .put("id", id)
                    .put("flags", flags)
                    .put("weight", weight)
                    .put("data", dataJson());
        }

        public JSONObject dataJson() throws JSONException {
            return new JSONObject()
                    .put("picture", picture)
                    .put("first_name", firstName)
                    .put("last_name", lastName)
                    .put("gender", gender)
                    .put("bio", bio);
        }
    }

    private final AtomicLong ids = new AtomicLong(1000);
    public final Map<Long, User> users = new ConcurrentHashMap<>();
    /** Sign-in identity ("google:ada@example.com") to user id. */
    public final Map<String, Long> accounts = new ConcurrentHashMap<>();
    /** Session cookie value to user id. */
    public final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** Device id to push registration id. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    /** When a follow, subscription or reaction was made ("follower>followee" and the like), in seconds. */
    public final Map<String, Integer> since = new ConcurrentHashMap<>();
    /** Track id to each user's reaction to it (a reaction_type other than 0). */
    public final Map<Integer, Map<Long, Integer>> trackReactions = new ConcurrentHashMap<>();
    private final AtomicInteger clock = new AtomicInteger(1_700_000_000);
    private final AtomicInteger trackIds = new AtomicInteger(100);
    private final AtomicInteger channelIds = new AtomicInteger(100);
    /** The server's own address: every URL the store hands out points there. */
    private final String base;

    Store(String base) {
        this.base = base;
    }

    /** A URL of the server itself, e.g. url("/img/c1.png"). */
    public String url(String path) {
        return base + path;
    }

    /** A new user (tests and other routes seed users this way). */
    public User addUser(String firstName, String lastName) {
        return addUser(ids.incrementAndGet(), firstName, lastName);
    }

    User addUser(long id, String firstName, String lastName) {
        User user = new User(id);
        user.firstName = firstName;
        user.lastName = lastName;
        users.put(user.id, user);
        return user;
    }

    /** The next timestamp: later events always get larger ones. */
    public int tick() {
        return clock.incrementAndGet();
    }

    public void follow(User follower, long followeeId, boolean on) {
        if (on && follower.followees.add(followeeId)) {
            since.put(follower.id + ">" + followeeId, tick());
        } else if (!on && follower.followees.remove(followeeId)) {
            since.remove(follower.id + ">" + followeeId);
        }
    }

    /** The user of a sign-in identity, created on first sign-in. */
    public synchronized User userFor(String identity, String firstName, String lastName) {
        Long id = accounts.get(identity);
        if (id != null) {
            return users.get(id);
        }
        User user = addUser(firstName, lastName);
        accounts.put(identity, user.id);
        return user;
    }

    public String openSession(User user) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, user.id);
        return session;
    }

    /** The user whose session cookie the request carries, or null. */
    public User sessionUser(BackendServer.Call call) {
        String cookies = call.headers.get("cookie");
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] kv = cookie.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(AccountRoutes.SESSION_COOKIE) && sessions.containsKey(kv[1])) {
                return users.get(sessions.get(kv[1]));
            }
        }
        return null;
    }

    /** Channels by id, in the shape the app parses (ChannelRoutes). */
    public final Map<String, JSONObject> channels = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    /** Tracks by id, each naming its user_id and its channel_id (none for a user's own track). */
    public final Map<Integer, JSONObject> tracks = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    /** User id to the ids of the channels that user subscribes to. */
    public final Map<Long, Set<String>> subscriptions = new ConcurrentHashMap<>();
    /** Channel categories: id, name, img_url, client_flags (1: the category picker, 8: the media library genres). */
    public final List<JSONObject> categories = new CopyOnWriteArrayList<>();
    /** Live stations: id, name, url, img_url, category, language. */
    public final List<JSONObject> stations = new CopyOnWriteArrayList<>();

    public JSONObject addCategory(int id, String name) throws JSONException {
        JSONObject category = new JSONObject().put("id", id).put("name", name)
                .put("img_url", url("/img/category-" + id + ".png")).put("client_flags", 1 | 8);
        categories.add(category);
        return category;
    }

    /** A new channel; id null takes the next free one. */
    public JSONObject addChannel(String id, String name, String description, int language, int category,
                                 long creator) throws JSONException {
        String channelId = id == null ? "n" + channelIds.getAndIncrement() : id;
        JSONObject ch = new JSONObject().put("id", channelId).put("name", name).put("description", description)
                .put("img_url", url("/img/" + channelId + ".png")).put("language", language)
                .put("client_flags", 0).put("category", category).put("creator", creator)
                .put("comments_count", 0).put("plays_count", 0).put("status", 1).put("config", "{}").put("price", 0)
                .put("currency", "INR").put("purchased", 0).put("weight", 0.0).put("tags", "")
                .put("category_ids", new JSONArray().put(category)).put("premium", 0).put("original", 0)
                .put("is_removed_from_history", 0);
        channels.put(channelId, ch);
        return ch;
    }

    /** A new track, uploaded now; channelId null for a user's own track. */
    public JSONObject addTrack(String channelId, String title, long userId) throws JSONException {
        int id = trackIds.getAndIncrement();
        JSONObject t = new JSONObject().put("id", id).put("title", title).put("upload_ts", tick())
                .put("url", url("/track/" + id + ".mp3")).put("duration", 60000).put("status", 1)
                .put("flags", 0).put("state", 0).put("channel_id", channelId).put("user_id", userId)
                .put("plays_count", 0).put("comments_count", 0).put("shares_count", 0).put("weight", 0.0)
                .put("time_spent", 0).put("object_metadata", new JSONObject()).put("type", 1).put("language", 1)
                .put("position", 0).put("price_in_coins", 0).put("purchased", 0).put("tags", new JSONArray());
        tracks.put(id, t);
        return t;
    }

    public JSONObject addStation(int id, String name, String stream, String category, int language) throws JSONException {
        JSONObject s = new JSONObject().put("id", id).put("name", name).put("url", stream)
                .put("img_url", url("/img/station-" + id + ".png")).put("category", category).put("language", language);
        stations.add(s);
        return s;
    }

    public void subscribe(long userId, String channelId, boolean on) {
        Set<String> mine = subscriptions.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet());
        if (on && mine.add(channelId)) {
            since.put("channel:" + channelId + ">" + userId, tick());
        } else if (!on && mine.remove(channelId)) {
            since.remove("channel:" + channelId + ">" + userId);
        }
    }

    /** The ids of a channel's subscribers. */
    public List<Long> subscribers(String channelId) {
        List<Long> ids = new ArrayList<>();
        subscriptions.forEach((user, channels) -> {
            if (channels.contains(channelId)) ids.add(user);
        });
        return ids;
    }

    /**
     * A user's reaction to a track; type 0 takes it back. Returns the reaction's id, its unique tick
     * (the one taken back, on a take-back; null if there was none).
     */
    public Integer react(long userId, int trackId, int type) {
        Map<Long, Integer> of = trackReactions.computeIfAbsent(trackId, k -> new ConcurrentHashMap<>());
        String key = "track:" + trackId + ">" + userId;
        if (type == 0) {
            of.remove(userId);
            return since.remove(key);
        }
        if (of.put(userId, type) == null) since.put(key, tick());
        return since.get(key);
    }

    /** The tracks, newest first. */
    public List<JSONObject> newestTracks() {
        List<JSONObject> list;
        synchronized (tracks) {
            list = new ArrayList<>(tracks.values());
        }
        list.sort((a, b) -> Integer.compare(b.optInt("upload_ts"), a.optInt("upload_ts")));
        return list;
    }

    /**
     * A track as the viewer (null: signed out) sees it: their reaction, the count of likes, and its
     * object_metadata: its duration (ms), the track itself and its channel or, with none, its user.
     */
    public JSONObject trackFor(JSONObject t, User viewer) throws JSONException {
        Map<Long, Integer> of = trackReactions.getOrDefault(t.getInt("id"), Map.of());
        JSONObject track = new JSONObject(t.toString()).put("likes_count", of.size())
                .put("reaction_type", viewer == null ? 0 : of.getOrDefault(viewer.id, 0));
        // The nested track is a copy, with its own duration only.
        JSONObject metadata = new JSONObject().put("duration", t.getInt("duration")).put("track", new JSONObject(track.toString())
                .put("object_metadata", new JSONObject().put("duration", t.getInt("duration"))));
        JSONObject channel = channels.get(t.optString("channel_id"));
        User user = users.get(t.getLong("user_id"));
        if (channel != null) metadata.put("channel", channelFor(channel, viewer));
        else if (user != null) metadata.put("user", user.dataJson());
        return track.put("object_metadata", metadata);
    }

    /** A channel as the viewer sees it: subscribed or not, and its subscriber count. */
    public JSONObject channelFor(JSONObject ch, User viewer) throws JSONException {
        String id = ch.getString("id");
        return new JSONObject(ch.toString()).put("subscribers_count", subscribers(id).size())
                .put("subscribed", viewer != null && subscriptions.getOrDefault(viewer.id, Set.of()).contains(id) ? 1 : 0);
    }

    /** A user as the track and search answers send one: id, flags and the profile data. */
    public JSONObject userJson(User user) throws JSONException {
        return new JSONObject().put("id", user.id).put("data", user.dataJson()).put("flags", user.flags);
    }
}
