/*
 * Stand-in for the backend's data: the in-memory store behind BackendServer's routes. Users and
 * their sign-in sessions here; other areas add their own tables (channels, tracks, ...).
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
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
        /** Bit 4: may upload. */
        public long flags = 4;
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
    /** Channel id to the ids of its subscribers; track id to the ids of the users who liked it. */
    public final Map<String, Set<Long>> channelSubscribers = new ConcurrentHashMap<>();
    public final Map<Long, Set<Long>> trackReactions = new ConcurrentHashMap<>();
    private final AtomicInteger clock = new AtomicInteger(1_700_000_000);

    /** A new user (tests and other routes seed users this way). */
    public User addUser(String firstName, String lastName) {
        User user = new User(ids.incrementAndGet());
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
        User user = new User(ids.incrementAndGet());
        user.firstName = firstName;
        user.lastName = lastName;
        users.put(user.id, user);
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
    /** Tracks by id, each naming its channel_id and user_id. */
    public final Map<Integer, JSONObject> tracks = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    /** User id to the ids of the channels that user subscribes to. */
    public final Map<Long, Set<String>> subscriptions = new ConcurrentHashMap<>();
}
