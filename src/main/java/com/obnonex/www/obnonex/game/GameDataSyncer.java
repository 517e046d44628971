/*
 * Downloads one game's data from the backend and spreads it over local storage: the game row, its
 * puzzle rows, the leaderboard rows and two per-game integers in the user preferences. sync only
 * builds and queues the GET request. When Volley delivers the reply, store runs on the database
 * executor and writes each part in turn. A part missing from the reply leaves its table untouched,
 * while rank and score are written on every reply.
 */
package com.obnonex.www.obnonex.game;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;

import com.obnonex.www.obnonex.data.Puzzle;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import app.profile.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a game for the signed-in player: the game itself, its puzzles (with which ones the player
 * has already played), the leaderboard, and the player's own rank and score, which go to the user
 * prefs where GameActivity watches them.
 */
public abstract class GameDataSyncer {

    public static void sync(Context context, String gameId) {
        // The reply may arrive after the calling screen is gone, so the callback holds the
        // application context rather than the caller's.
        final Context appContext = context.getApplicationContext();
        String url = "https://api.audiostream.example/game/" + gameId + "/";
        // Volley delivers the reply on the main thread, where Room refuses queries, so all storing
        // is handed to the database executor. A failed request is only logged, and the stored data
        // stays as it was.
        HeaderedJsonRequest request = new HeaderedJsonRequest(context, Request.Method.GET, url, null,
                response -> ObnonexDatabase.getDatabaseExecutor().execute(() -> store(appContext, gameId, response)),
                error -> Log.e(GameDataSyncer.class.getSimpleName(), String.valueOf(error)));
        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    /**
     * Each section is written on its own, so a partial reply still stores the sections it has.
     */
    private static void store(Context context, String gameId, JSONObject response) {
        ObnonexDatabase database = ObnonexDatabase.getInstance(context);

        JSONObject gameJson = response.optJSONObject("game");
        if (gameJson != null) {
            Game game = new Game();
            game.setGameId(gameId);
            game.setName(gameJson.optString("name"));
            game.setIconUrl(gameJson.optString("icon_url"));
            database.gameDao().insertGame(game);
        }

        // Missing puzzle fields become 0, empty strings or false through the opt getters. played
        // comes from the server's record, and GameLogger marks a puzzle played locally when it
        // starts.
        JSONArray puzzlesJson = response.optJSONArray("puzzles");
        if (puzzlesJson != null) {
            List<Puzzle> puzzles = new ArrayList<>();
            for (int i = 0; i < puzzlesJson.length(); i++) {
                JSONObject json = puzzlesJson.optJSONObject(i);
                Puzzle puzzle = new Puzzle();
                puzzle.setPuzzleId(json.optInt("puzzle_id"));
                puzzle.setGameId(gameId);
                puzzle.setLetters(json.optString("letters"));
                puzzle.setAnswer(json.optString("answer"));
                puzzle.setAudioUrl(json.optString("audio_url"));
                puzzle.setImageUrl(json.optString("image_url"));
                puzzle.setPlayed(json.optBoolean("played"));
                puzzles.add(puzzle);
            }
            database.puzzleDao().insertPuzzles(puzzles);
        }

        JSONArray rankingJson = response.optJSONArray("ranking");
        if (rankingJson != null) {
            List<RankItem> rankings = new ArrayList<>();
            for (int i = 0; i < rankingJson.length(); i++) {
                rankings.add(RankItem.fromJson(gameId, rankingJson.optJSONObject(i)));
            }
            // replaceRankings gets the whole list at once, and an empty array still calls it with
            // an empty list.
            database.rankingDao().replaceRankings(rankings);
        }

        // An absent rank or score reads as 0 and is still written. The keys are built from
        // UserProfile's formats and the game id, so each game keeps its own pair. apply writes in
        // the background.
        context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE).edit()
                .putInt(String.format(UserProfile.GAME_RANK_KEY_FORMAT, gameId), response.optInt("rank"))
                .putInt(String.format(UserProfile.GAME_SCORE_KEY_FORMAT, gameId), response.optInt("score"))
                .apply();
    }
}
