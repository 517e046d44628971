/*
 * Stand-in backend routes of the player area: live stations (live/, live/<id>/), live station
 * listen events (live-event/), track events (track-event/) and the tracks' audio (track/<id>.mp3). Part of the BackendServer stand-in.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlayerRoutes {
    /** The live stations served, as the app parses them: id, name, url, img_url, category, language. */
    public static final List<JSONObject> stations = new CopyOnWriteArrayList<>();
    /** Events posted to live-event/ and track-event/, in order. */
    public static final List<JSONObject> liveEvents = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> trackEvents = new CopyOnWriteArrayList<>();

    private PlayerRoutes() {}

    public static JSONObject addStation(int id, String name, String url, String category, int language) {
        try {
            JSONObject s = new JSONObject();
            s.put("id", id);
            s.put("name", name);
            s.put("url", url);
            s.put("img_url", "http://127.0.0.1/img/station" + id + ".jpg");
            s.put("category", category);
            s.put("language", language);
            stations.add(s);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 2.5 s of near-silent 8-bit mono 8 kHz WAV; every byte is below 0x80, so it survives the String body. */
    static String audio() {
        int n = 20000;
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
        // The audio of the channel tracks the stand-in serves (ChannelRoutes gives them these urls).
        server.route("GET", "/track/(\\d+)\\.mp3", call -> {
            BackendServer.Reply reply = new BackendServer.Reply(200, audio());
            reply.headers.put("Content-Type", "audio/wav");
            return reply;
        });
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
        server.route("POST", "/track-event/?", call -> {
            JSONObject event = new JSONObject(call.bodyText());
            if (!event.has("track_id") || !event.has("type")) {
                return new BackendServer.Reply(400, "{\"detail\":\"track_id and type are required\"}");
            }
            trackEvents.add(event);
            return new BackendServer.Reply(201, event.toString());
        });
    }
}
