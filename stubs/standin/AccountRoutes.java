/*
 * Stand-in backend routes for accounts: sign-in (Google, Facebook, Truecaller), the current user,
 * another user's profile, profile settings and edits (multipart), logout and push-device
 * registration. A sign-in opens a session, sent back as a cookie that later requests carry.
 */
package standin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class AccountRoutes {
    public static final String SESSION_COOKIE = "sessionid";

    /** Token prefixes the sign-in stand-ins hand out; anything else is refused. */
    public static final String GOOGLE_TOKEN = "google-token:";
    public static final String FACEBOOK_TOKEN = "fb-token:";
    public static final String TRUECALLER_SIGNATURE = "truecaller-signature:";

    private AccountRoutes() {
    }

    public static void install(BackendServer server) {
        Store store = server.store;
        server.route("POST", "/sign-in/?", call -> signIn(store, call));
        server.route("POST", "/me/?", call -> me(store, call));
        server.route("*", "/user/(\\d+)/?", call -> user(store, call));
        server.route("PUT", "/user-profile/?", call -> userProfile(store, call));
        server.route("POST", "/update-user/?", call -> updateUser(store, call));
        server.route("POST", "/logout/?", call -> logout(store, call));
        server.route("POST", "/device/?", call -> device(store, call));
    }

    static BackendServer.Reply json(int status, JSONObject body) {
        return new BackendServer.Reply(status, body.toString());
    }

    static BackendServer.Reply detail(int status, String detail) throws JSONException {
        return json(status, new JSONObject().put("detail", detail));
    }

    private static BackendServer.Reply signIn(Store store, BackendServer.Call call) throws JSONException {
        JSONObject body = new JSONObject(call.bodyText());
        String identity;
        String first;
        String last = "";
        if (body.has("google_access_token")) {
            String token = body.getString("google_access_token");
            // Any token with this prefix is accepted, and the name is read from the text after it,
            // so "google-token:ann.lee@x" gives Ann Lee. A Google access token is opaque, so a
            // real backend gets the name by asking Google for the user's info with the token.
            if (!token.startsWith(GOOGLE_TOKEN)) return detail(401, "Invalid Google token.");
            identity = "google:" + token.substring(GOOGLE_TOKEN.length());
            String[] name = token.substring(GOOGLE_TOKEN.length()).split("@")[0].split("\\.", 2);
            first = capitalize(name[0]);
            last = name.length > 1 ? capitalize(name[1]) : "";
        } else if (body.has("fb_access_token")) {
            String token = body.getString("fb_access_token");
            if (!token.startsWith(FACEBOOK_TOKEN)) return detail(401, "Invalid Facebook token.");
            identity = "facebook:" + token.substring(FACEBOOK_TOKEN.length());
            first = capitalize(token.substring(FACEBOOK_TOKEN.length()));
        } else if (body.has("trueprofile_payload")) {
            String payload = body.getString("trueprofile_payload");
            // Here the signature counts only when it equals the fixed prefix followed by the
            // payload. A real Truecaller signature is checked against Truecaller's public key,
            // using the algorithm named in the profile's signatureAlgorithm.
            if (!(TRUECALLER_SIGNATURE + payload).equals(body.optString("trueprofile_signature"))) {
                return detail(401, "Invalid Truecaller signature.");
            }
            JSONObject profile = new JSONObject(new String(Base64.decode(payload, Base64.DEFAULT),
                    StandardCharsets.UTF_8));
            identity = "truecaller:" + profile.getString("phoneNumber");
            first = profile.optString("firstName");
            last = profile.optString("lastName");
        } else {
            return detail(400, "No sign-in token.");
        }
        Store.User user = store.userFor(identity, first, last);
        BackendServer.Reply reply = json(200, userAnswer(user));
        reply.headers.put("Set-Cookie", SESSION_COOKIE + "=" + store.openSession(user) + "; Path=/");
        return reply;
    }

    /** {"profile": ..., "subscription": ... (when paid), "language": ... (when set)}. */
    private static JSONObject userAnswer(Store.User user) throws JSONException {
        JSONObject answer = new JSONObject().put("profile", user.profileJson());
        if (user.subscription != null) answer.put("subscription", user.subscription);
        if (user.language != null) answer.put("language", user.language);
        return answer;
    }

    private static BackendServer.Reply me(Store store, BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        return json(200, user == null ? new JSONObject().put("profile", JSONObject.NULL) : userAnswer(user));
    }

    private static BackendServer.Reply user(Store store, BackendServer.Call call) throws JSONException {
        Store.User user = store.users.get(Long.parseLong(call.match.group(1)));
        if (user == null) return detail(404, "Not found.");
        Store.User viewer = store.sessionUser(call);
        boolean notice = viewer == user && Boolean.TRUE.equals(user.uploadNotice);
        if (notice) user.uploadNotice = false;
        long followers = store.users.values().stream().filter(u -> u.followees.contains(user.id)).count();
        JSONObject data = new JSONObject()
                .put("id", user.id)
                .put("data", user.dataJson())
                .put("following", viewer != null && viewer.followees.contains(user.id) ? 1 : 0)
                .put("blocking", viewer != null && viewer.blocked.contains(user.id) ? 1 : 0)
                .put("followers_count", followers)
                .put("following_count", user.followees.size())
                .put("subscription_count", store.subscriptions.getOrDefault(user.id, java.util.Set.of()).stream()
                        .filter(store.channels::containsKey).count())
                .put("flags", user.flags | (notice ? 4 : 0));
        return json(200, new JSONObject().put("user_data", data));
    }

    private static BackendServer.Reply userProfile(Store store, BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        JSONObject props = new JSONObject(call.bodyText().isEmpty() ? "{}" : call.bodyText());
        if (user != null) {
            for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
                String key = keys.next();
                user.props.put(key, props.get(key));
            }
            if (props.has("language")) user.language = props.getInt("language");
        }
        return json(200, new JSONObject().put("status", "ok"));
    }

    private static BackendServer.Reply updateUser(Store store, BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user == null) return detail(401, "Authentication credentials were not provided.");
        Map<String, byte[]> parts = multipart(call);
        if (parts.containsKey("first_name")) user.firstName = text(parts.get("first_name"));
        if (parts.containsKey("last_name")) user.lastName = text(parts.get("last_name"));
        if (parts.containsKey("bio")) user.bio = text(parts.get("bio"));
        if (parts.containsKey("gender")) user.gender = text(parts.get("gender"));
        if (parts.containsKey("picture")) {
            user.picture = store.url(String.format(Locale.ENGLISH, "/img/profile-%d-%d.png",
                    user.id, parts.get("picture").length));
        }
        return json(200, new JSONObject().put("profile", user.profileJson()));
    }

    private static BackendServer.Reply logout(Store store, BackendServer.Call call) throws JSONException {
        Store.User user = store.sessionUser(call);
        if (user != null) store.sessions.values().removeIf(id -> id == user.id);
        return json(200, new JSONObject().put("status", "ok"));
    }

    private static BackendServer.Reply device(Store store, BackendServer.Call call) throws JSONException {
        JSONObject body = new JSONObject(call.bodyText());
        store.devices.put(body.getString("device_id"), body.optString("registration_id"));
        return json(200, new JSONObject().put("status", "ok"));
    }

    /** The parts of a multipart/form-data body by name, as raw bytes. */
    static Map<String, byte[]> multipart(BackendServer.Call call) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = call.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = "--" + type.substring(b + 9).split(";")[0].replace("\"", "");
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"")
                    .matcher(part.substring(0, split));
            if (!name.find()) continue;
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
