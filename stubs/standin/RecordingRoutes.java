/*
 * Stand-in backend routes of the recording area: upload-recording/ (a multipart recording becomes a
 * track in its channel, or with no channel the user's own track), presigned/image/screenshot/ and
 * the upload URL it hands out. Part of the BackendServer stand-in.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class RecordingRoutes {
    /** Screenshots put to the presigned URLs, by image path. */
    public static final Map<String, byte[]> screenshots = new ConcurrentHashMap<>();
    private static final AtomicInteger nextShot = new AtomicInteger(1);

    private RecordingRoutes() {}

    static void install(BackendServer server) {
        server.route("POST", "/upload-recording/?", call -> {
            Store.User user = server.store.sessionUser(call);
            if (user == null) {
                return error(401, "Please sign in to publish");
            }
            Map<String, byte[]> parts = AccountRoutes.multipart(call);
            if (!parts.containsKey("audio") || parts.get("audio").length == 0) {
                return error(400, "The recording is empty");
            }
            String title = text(parts, "title", "");
            if (title.isEmpty()) {
                return error(400, "A caption is required");
            }
            String channelId = text(parts, "channel_id", null);
            if (channelId != null && !server.store.channels.containsKey(channelId)) {
                return error(400, "Unknown channel");
            }
            // With no channel_id part the recording stays the user's own track, with no channel.
            JSONObject track = server.store.addTrack(channelId, title, user.id);
            if (user.uploadNotice == null) user.uploadNotice = true;
            track.put("duration", Integer.parseInt(text(parts, "duration", "0")));
            track.put("type", Integer.parseInt(text(parts, "type", "1")));
            track.put("language", Integer.parseInt(text(parts, "language", "0")));
            track.put("category", Integer.parseInt(text(parts, "category", "0")));
            JSONArray tags = new JSONArray();
            for (String tag : text(parts, "tags", "").split(",")) {
                if (!tag.isEmpty()) tags.put(tag);
            }
            track.put("tags", tags);
            return new BackendServer.Reply(201, new JSONObject().put("track", server.store.trackFor(track, user)).toString());
        });
        server.route("*", "/presigned/image/screenshot/?", call -> {
            String path = "screenshots/" + nextShot.getAndIncrement() + ".png";
            return new BackendServer.Reply(200, new JSONObject()
                    .put("url", server.url() + "/upload/" + path).put("image_path", path).toString());
        });
        server.route("PUT", "/upload/(screenshots/\\d+\\.png)", call -> {
            screenshots.put(call.match.group(1), call.body);
            return new BackendServer.Reply(200, "");
        });
    }

    private static String text(Map<String, byte[]> parts, String name, String fallback) {
        byte[] v = parts.get(name);
        return v == null ? fallback : new String(v, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static BackendServer.Reply error(int status, String msg) throws Exception {
        return new BackendServer.Reply(status, new JSONObject().put("msg", msg).toString());
    }
}
