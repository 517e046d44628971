/*
 * Stand-in backend routes of the player area: live stations (live/, live/<id>/), live station
 * listen events (live-event/) and track events (track-event/). Part of the BackendServer stand-in.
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

    static void install(BackendServer server) {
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
