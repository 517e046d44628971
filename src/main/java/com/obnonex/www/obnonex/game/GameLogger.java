package com.obnonex.www.obnonex.game;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports what the player does with a puzzle: 1 started, 2 answered (or left, with what was typed),
 * 3 shared. Starting a puzzle marks it played, so the next one comes up afterwards. The backend
 * scores an answer; its reply reaches the listener, when there is one.
 */
public abstract class GameLogger {
    private static final String ACTION_URL = "https://api.audiostream.example/game/puzzle/action/";

    public interface ResultListener {
        void onResult(JSONObject resultData);
    }

    public static void sendAction(Context context, int puzzleId, int action, JSONObject props,
                                  ResultListener listener) {
        if (action == 1) {
            final Context appContext = context.getApplicationContext();
            ObnonexDatabase.getDatabaseExecutor().execute(() ->
                    ObnonexDatabase.getInstance(appContext).puzzleDao().markPlayed(puzzleId));
        }

        JSONObject body = new JSONObject();
        try {
            body.put("puzzle_id", puzzleId);
            body.put("action", action);
            body.put("props", props == null ? new JSONObject() : props);
        } catch (JSONException e) {
            Log.e(GameLogger.class.getSimpleName(), e.toString());
        }
        HeaderedJsonRequest request = new HeaderedJsonRequest(context, Request.Method.POST, ACTION_URL, body,
                response -> {
                    if (listener != null) {
                        listener.onResult(response);
                    }
                },
                error -> Log.e(GameLogger.class.getSimpleName(), String.valueOf(error)));
        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
