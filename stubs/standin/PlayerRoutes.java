/*
 * Stand-in backend routes of the player area: the store's live stations (live/, live/<id>/), live
 * station listen events (live-event/), and the media every stand-in URL names: the audio of tracks
 * and music (track/<id>.mp3, audio/<name>.mp3) and pictures (img/<name>, a plain placeholder image).
 * Part of the BackendServer stand-in.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlayerRoutes {
    /** Events posted to live-event/, in order. */
    public static final List<JSONObject> liveEvents = new CopyOnWriteArrayList<>();
    /** An 8x8 indigo PNG: the picture behind every img/ URL (a name tinted from it reads on white). */
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOwD9yKFTEMLQkAohlRQXOAUokAAAAASUVORK5CYII=");

    private PlayerRoutes() {}

    /** 60 s of near-silent 8-bit mono 8 kHz WAV; every byte is below 0x80, so it survives the String body. */
    static String audio() {
        int n = 480000;
        StringBuilder b = new StringBuilder("RIFF");
        le(b, 36 + n, 4);
        b.append("WAVEfmt ");
        le(b, 16, 4); le(b, 1, 2); le(b, 1, 2); le(b, 8000, 4); le(b, 8000, 4); le(b, 1, 2); le(b, 8, 2);
        b.append("data");
        le(b, n, 4);
        for (int i = 0; i < n; i++) b.append((char) 0x7F);
        return b.toString();
    }

    private static void le(StringBuilder b, int v, int bytes) {
        for (int i = 0; i < bytes; i++) b.append((char) ((v >> (8 * i)) & 0xFF));
    }

    static void install(BackendServer server) {
        List<JSONObject> stations = server.store.stations;
        // The audio of the tracks, music and puzzles the store names.
        server.route("GET", "/(?:track|audio)/[^/]+\\.mp3", call -> {
            BackendServer.Reply reply = new BackendServer.Reply(200, audio());
            reply.headers.put("Content-Type", "audio/wav");
            return reply;
        });
        server.route("GET", "/img/[^/]+", call -> new BackendServer.Reply(PICTURE, "image/png"));
        server.route("POST", "/live/?", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject s : stations) list.put(s);
            return new BackendServer.Reply(200, new JSONObject().put("stations", list).toString());
        });
        server.route("GET", "/live/(\\d+)/?", call -> {
            int id = Integer.parseInt(call.match.group(1));
            for (JSONObject s : stations) {
                if (s.getInt("id") == id) {
                    return new BackendServer.Reply(200, new JSONObject().put("station", s).toString());
                }
            }
            return new BackendServer.Reply(404, "{\"detail\":\"Not found.\"}");
        });
        server.route("POST", "/live-event/?", call -> {
            JSONObject event = new JSONObject(call.bodyText());
            if (!event.has("station_id") || !event.has("type")) {
                return new BackendServer.Reply(400, "{\"detail\":\"station_id and type are required\"}");
            }
            liveEvents.add(event);
            return new BackendServer.Reply(201, event.toString());
        });
    }
}
