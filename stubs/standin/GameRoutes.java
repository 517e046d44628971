/*
 * Stand-in backend routes for the puzzle games: a game with its puzzles, the player's answers scored
 * (a right answer is worth 10 points, a wrong one nothing), the played puzzles and scores kept per
 * user, and the ranking by score.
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

public final class GameRoutes {
    public static final String GAME_ID = "jumble";
    public static final int POINTS = 10;

    /** Puzzles by id: game_id, letters, answer, audio_url, image_url. */
    public final Map<Integer, JSONObject> puzzles = new ConcurrentHashMap<>();
    /** Ids of the puzzles each user has started. */
    public final Map<Long, Set<Integer>> played = new ConcurrentHashMap<>();
    /** Ids of the puzzles each user has answered. */
    final Map<Long, Set<Integer>> answered = new ConcurrentHashMap<>();
    /** Each user's score in the game. */
    public final Map<Long, Integer> scores = new ConcurrentHashMap<>();

    public static GameRoutes installed;
    private final Store store;

    private GameRoutes(Store store) throws JSONException {
        this.store = store;
        addPuzzle(1, "TACDOG", "CAT DOG", "");
        addPuzzle(2, "RAINSUN", "SUN RAIN", store.url("/img/puzzle-2.png"));
        addPuzzle(3, "EASNOC", "OCEANS", "");
    }

    private void addPuzzle(int id, String letters, String answer, String image) throws JSONException {
        puzzles.put(id, new JSONObject().put("puzzle_id", id).put("game_id", GAME_ID).put("letters", letters)
                .put("answer", answer).put("audio_url", store.url("/audio/puzzle-" + id + ".mp3"))
                .put("image_url", image));
    }

    public static void install(BackendServer server) {
        GameRoutes games;
        try {
            games = new GameRoutes(server.store);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        installed = games;
        Store store = server.store;
        server.route("GET", "/game/([^/]+)/ranking/?", call ->
                AccountRoutes.json(200, new JSONObject().put("ranking", games.ranking(store))));
        server.route("GET", "/game/([^/]+)/?", call -> {
            Store.User user = store.sessionUser(call);
            if (user == null) return AccountRoutes.detail(401, "Not signed in.");
            return AccountRoutes.json(200, games.gameJson(store, call.match.group(1), user));
        });
        server.route("POST", "/game/puzzle/action/?", call -> {
            Store.User user = store.sessionUser(call);
            if (user == null) return AccountRoutes.detail(401, "Not signed in.");
            return AccountRoutes.json(200, games.action(user, new JSONObject(call.bodyText())));
        });
    }

    private JSONObject gameJson(Store store, String gameId, Store.User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject puzzle : puzzles.values()) {
            if (!gameId.equals(puzzle.getString("game_id"))) continue;
            list.put(new JSONObject(puzzle.toString())
                    .put("played", played.getOrDefault(user.id, Set.of()).contains(puzzle.getInt("puzzle_id"))));
        }
        JSONArray ranking = ranking(store);
        int rank = 0;
        for (int i = 0; i < ranking.length(); i++) {
            if (ranking.getJSONObject(i).getLong("user_id") == user.id) rank = i + 1;
        }
        return new JSONObject()
                .put("game", new JSONObject().put("game_id", gameId).put("name", "Word jumble")
                        .put("icon_url", store.url("/img/game-" + gameId + ".png")))
                .put("puzzles", list)
                .put("ranking", ranking)
                .put("rank", rank)
                .put("score", scores.getOrDefault(user.id, 0));
    }

    /** 1 starts a puzzle, 2 answers it (scored once), 3 shares it. */
    private JSONObject action(Store.User user, JSONObject body) throws JSONException {
        int puzzleId = body.getInt("puzzle_id");
        JSONObject puzzle = puzzles.get(puzzleId);
        if (puzzle == null) return new JSONObject().put("detail", "No such puzzle.");
        int action = body.getInt("action");
        if (action == 1) {
            played.computeIfAbsent(user.id, k -> ConcurrentHashMap.newKeySet()).add(puzzleId);
        }
        if (action != 2 || !answered.computeIfAbsent(user.id, k -> ConcurrentHashMap.newKeySet()).add(puzzleId)) {
            return new JSONObject().put("score", scores.getOrDefault(user.id, 0));
        }
        String answer = body.optJSONObject("props") == null ? "" : body.getJSONObject("props").optString("answer");
        int points = answer.trim().equalsIgnoreCase(puzzle.getString("answer")) ? POINTS : 0;
        int score = scores.merge(user.id, points, Integer::sum);
        return new JSONObject().put("points", points).put("score", score);
    }

    public JSONArray ranking(Store store) throws JSONException {
        List<Map.Entry<Long, Integer>> entries = new ArrayList<>(scores.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray ranking = new JSONArray();
        for (Map.Entry<Long, Integer> entry : entries) {
            Store.User user = store.users.get(entry.getKey());
            if (user == null) continue;
            ranking.put(new JSONObject().put("user_id", user.id).put("rank", ranking.length() + 1)
                    .put("score", entry.getValue()).put("name", (user.firstName + " " + user.lastName).trim())
                    .put("picture", user.picture));
        }
        return ranking;
    }
}
