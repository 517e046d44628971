/*
 * Stand-in backend routes for comments (of tracks and channels: list pages, post, reply with
 * mentions, delete; a blocked user's comments are hidden: blocks and user suggestions are served by
 * UserRoutes and ChannelRoutes) and the AI characters' chat (characters,
 * history, send, mark read). The character's answer is a plain
 * deterministic echo made here: the real server's AI is not rebuilt.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves in-memory comments, AI character chat and notices to the routes that install registers,
 * building one instance over the server's store and keeping it for get, which gives null until
 * install has run. Comments and chat messages take ids from one shared counter, so the first is
 * 5001, and timestamps from one clock that ticks once per comment, message or read mark. As a
 * result, createdTs rises in list order, which is what list relies on when it walks backwards for
 * newest first and pages by last_timestamp. Posting, deleting, history, chat and mark-read answer
 * 401 without a session user.
 */
public final class CommentRoutes {
    /** Comments per page of a comment list. */
    public static final int PAGE = 20;
    /** A character writes as user CHARACTER_USER_BASE + its id (its chat_user_id): the app keys the
     *  conversation by the character id, so the base is 0. */
    public static final long CHARACTER_USER_BASE = 0;

    /** One comment as the server keeps it. */
    public static final class Comment {
        public final long id;
        public final long userId;
        public final int trackId;
        public final String channelId;
        public final String body;
        public final String mentions;
        public final long parentId;
        public final long createdTs;
        public int flags;

        Comment(long id, long userId, int trackId, String channelId, String body, String mentions, long parentId,
                long createdTs) {
            this.id = id;
            this.userId = userId;
            this.trackId = trackId;
            this.channelId = channelId;
            this.body = body;
            this.mentions = mentions;
            this.parentId = parentId;
            this.createdTs = createdTs;
        }
    }

    /** One AI character of a channel. */
    public static final class Character {
        public final int id;
        public final String name;
        public final String channelId;
        public final String imageUrl;

        public Character(int id, String name, String channelId, String imageUrl) {
            this.id = id;
            this.name = name;
            this.channelId = channelId;
            this.imageUrl = imageUrl;
        }
    }

    private static CommentRoutes installed;

    private final Store store;
    private final AtomicLong ids = new AtomicLong(5000);
    private final AtomicLong clock = new AtomicLong(1700000000);
    public final List<Comment> comments = new CopyOnWriteArrayList<>();
    public final Map<Integer, Character> characters = new ConcurrentHashMap<>();
    /** Chat messages: id, from_user_id, to_user_id, body, time_created, time_read. */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    /** The notice tracks notices/ serves: each {"track": ..., "user" or "channel": ...}. */
    public final JSONArray notices = new JSONArray();

    private CommentRoutes(Store store) {
        this.store = store;
    }

    /** The routes' data of the running server (for the tests). */
    public static CommentRoutes get() {
        return installed;
    }

    public static void install(BackendServer server) {
        CommentRoutes routes = new CommentRoutes(server.store);
        installed = routes;
        server.route("GET", "/track-comments/?", call -> routes.list(call, false));
        server.route("GET", "/channel-comments/?", call -> routes.list(call, true));
        server.route("POST", "/post-track-comment/?", call -> routes.post(call, false));
        server.route("POST", "/post-channel-comment/?", call -> routes.post(call, true));
        server.route("PUT", "/(?:track|channel)-comment/(\\d+)/?", routes::delete);
        server.route("GET", "/character-chat/characters/?", routes::characterList);
        server.route("GET", "/character-chat/history/v1/(\\d+)/?", routes::history);
        server.route("POST", "/character-chat/chat/v1/(\\d+)/?", routes::chat);
        server.route("PUT", "/messages/mark-read/?", routes::markRead);
        server.route("GET", "/notices/?", call -> ok(new JSONObject().put("tracks", routes.notices)));
    }

    static BackendServer.Reply ok(JSONObject body) {
        return new BackendServer.Reply(200, body.toString());
    }

    static BackendServer.Reply error(int status, String message) throws JSONException {
        return new BackendServer.Reply(status, new JSONObject().put("detail", message).put("error", message)
                .put("success", false).toString());
    }

    private boolean isBlocked(long by, long user) {
        Store.User u = store.users.get(by);
        return u != null && u.blocked.contains(user);
    }

    /** Adds a comment as if posted (for the tests and the start). */
    public Comment add(long userId, int trackId, String channelId, String body, long parentId) {
        Comment c = new Comment(ids.incrementAndGet(), userId, trackId, channelId, body, "[]", parentId,
                clock.incrementAndGet());
        comments.add(c);
        return c;
    }

    private JSONObject json(Comment c) throws JSONException {
        Store.User user = store.users.get(c.userId);
        JSONObject userData = new JSONObject()
                .put("first_name", user == null ? "" : user.firstName)
                .put("last_name", user == null ? "" : user.lastName)
                .put("picture", user == null ? "" : user.picture);
        JSONObject o = new JSONObject()
                .put("id", c.id)
                .put("body", c.body)
                .put("flags", c.flags)
                .put("user_id", c.userId)
                .put("created_ts", c.createdTs)
                .put("user_data", userData.toString())
                .put("parent_comment_id", c.parentId)
                .put("mentions", c.mentions);
        if (c.channelId != null) {
            o.put("channel_id", c.channelId);
        } else {
            o.put("track_id", c.trackId);
        }
        return o;
    }

    /** Newest first, PAGE at a time; last_timestamp asks for the comments older than it. */
    private BackendServer.Reply list(BackendServer.Call call, boolean channel) throws JSONException {
        Store.User viewer = store.sessionUser(call);
        String channelId = call.query.get("channel_id");
        String trackId = call.query.get("track_id");
        String last = call.query.get("last_timestamp");
        long before = last == null ? Long.MAX_VALUE : Long.parseLong(last);
        List<Comment> page = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            Comment c = comments.get(i);
            boolean of = channel ? channelId != null && channelId.equals(c.channelId)
                    : c.channelId == null && trackId != null && String.valueOf(c.trackId).equals(trackId);
            if (of && c.createdTs < before && (viewer == null || !isBlocked(viewer.id, c.userId))) {
                page.add(c);
            }
        }
        JSONArray array = new JSONArray();
        for (Comment c : page) {
            array.put(json(c));
        }
        return ok(new JSONObject().put("comments", array));
    }

    private BackendServer.Reply post(BackendServer.Call call, boolean channel) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return error(401, "Authentication credentials were not provided.");
        JSONObject body = new JSONObject(call.bodyText());
        String text = body.optString("body", "").trim();
        if (text.isEmpty()) return error(400, "Empty comment.");
        long parent = body.optLong("parent_comment_id", 0);
        Comment c = new Comment(ids.incrementAndGet(), user.id, channel ? 0 : body.optInt("track_id"),
                channel ? body.getString("channel_id") : null, body.getString("body"),
                body.has("mentions") ? body.get("mentions").toString() : "[]", parent, clock.incrementAndGet());
        comments.add(c);
        return ok(new JSONObject().put("comment", json(c)));
    }

    /** The author deletes a comment; its replies go with it. */
    private BackendServer.Reply delete(BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return error(401, "Authentication credentials were not provided.");
        long id = Long.parseLong(call.match.group(1));
        for (Comment c : comments) {
            if (c.id == id) {
                if (c.userId != user.id) return error(403, "Not the author.");
                comments.removeIf(x -> x.id == id || x.parentId == id);
                return ok(new JSONObject().put("status", "ok"));
            }
        }
        return error(404, "Not found.");
    }

    private BackendServer.Reply characterList(BackendServer.Call call) throws JSONException {
        String channelId = call.query.get("channel_id");
        JSONArray array = new JSONArray();
        for (Character c : characters.values()) {
            if (channelId == null || channelId.equals(c.channelId)) {
                array.put(new JSONObject().put("id", c.id).put("name", c.name).put("channel_id", c.channelId)
                        .put("image_url", c.imageUrl).put("chat_user_id", CHARACTER_USER_BASE + c.id));
            }
        }
        return ok(new JSONObject().put("success", true).put("characters", array));
    }

    private static boolean between(JSONObject m, long a, long b) {
        long from = m.optLong("from_user_id");
        long to = m.optLong("to_user_id");
        return (from == a && to == b) || (from == b && to == a);
    }

    private BackendServer.Reply history(BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return error(401, "Authentication credentials were not provided.");
        long characterUser = CHARACTER_USER_BASE + Integer.parseInt(call.match.group(1));
        JSONArray array = new JSONArray();
        for (JSONObject m : messages) {
            if (between(m, user.id, characterUser)) array.put(m);
        }
        return ok(new JSONObject().put("success", true).put("messages", array));
    }

    private JSONObject message(long from, long to, String body) throws JSONException {
        JSONObject m = new JSONObject()
                .put("id", ids.incrementAndGet())
                .put("from_user_id", from)
                .put("to_user_id", to)
                .put("body", body)
                .put("attachment", JSONObject.NULL)
                .put("time_created", clock.incrementAndGet())
                .put("time_read", JSONObject.NULL);
        messages.add(m);
        return m;
    }

    /** Keeps the user's message and answers with the character's reply. */
    private BackendServer.Reply chat(BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return error(401, "Authentication credentials were not provided.");
        Character character = characters.get(Integer.parseInt(call.match.group(1)));
        if (character == null) return error(404, "No such character.");
        String text = new JSONObject(call.bodyText()).optString("message", "").trim();
        if (text.isEmpty()) return error(400, "Empty message.");
        long characterUser = CHARACTER_USER_BASE + character.id;
        message(user.id, characterUser, text);
        JSONObject reply = message(characterUser, user.id,
                String.format("%s heard you say: %s", character.name, text));
        return ok(new JSONObject().put("success", true).put("message", reply));
    }

    private BackendServer.Reply markRead(BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return error(401, "Authentication credentials were not provided.");
        JSONArray ids = new JSONObject(call.bodyText()).getJSONArray("ids");
        int marked = 0;
        for (JSONObject m : messages) {
            for (int i = 0; i < ids.length(); i++) {
                if (m.getLong("id") == ids.getLong(i) && m.getLong("to_user_id") == user.id
                        && m.isNull("time_read")) {
                    m.put("time_read", clock.incrementAndGet());
                    marked++;
                }
            }
        }
        return ok(new JSONObject().put("success", true).put("marked", marked));
    }
}
