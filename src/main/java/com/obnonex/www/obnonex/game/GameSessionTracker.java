package com.obnonex.www.obnonex.game;

import android.content.Context;

import app.analytics.AppEventLogger;

import java.util.HashMap;
import java.util.Map;

/** Reports that the player opened a game, with the game id. */
public abstract class GameSessionTracker {

    public static void track(Context context, String gameId) {
        Map<String, Object> data = new HashMap<>();
        data.put("game_id", gameId);
        data.put("session", "game");
        AppEventLogger.sendAppEvent(context, 1, 1, data);
    }
}
