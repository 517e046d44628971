/*
 * Fetches a game's full leaderboard on demand and returns it through a fresh LiveData, which has
 * no value until the reply arrives. Nothing is cached or written to the database, and each call
 * makes its own request.
 */
package com.obnonex.www.obnonex.game;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.Request;

import com.obnonex.www.obnonex.util.HeaderedJsonRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The overall ranking of a game, fetched from the backend each time; null when the request fails.
 */
public abstract class GameRankingLoader {

    public static LiveData<List<RankItem>> load(Context context, String gameId) {
        // This is returned before the request finishes. setValue in the callbacks works because
        // Volley delivers them on the main thread.
        MutableLiveData<List<RankItem>> rankings = new MutableLiveData<>();
        String url = "https://api.audiostream.example/game/" + gameId + "/ranking/";
        HeaderedJsonRequest request = new HeaderedJsonRequest(context, Request.Method.GET, url, null,
                response -> {
                    JSONArray json = response.optJSONArray("ranking");
                    List<RankItem> items = new ArrayList<>();
                    for (int i = 0; json != null && i < json.length(); i++) {
                        items.add(RankItem.fromJson(gameId, json.optJSONObject(i)));
                    }
                    // A reply without a ranking array yields an empty list, while a failed request
                    // yields null, so observers can tell no rows apart from no data.
                    rankings.setValue(items);
                },
                error -> {
                    Log.e(GameRankingLoader.class.getSimpleName(), String.valueOf(error));
                    rankings.setValue(null);
                });
        NetworkClient.getInstance(context).enqueueRequest(request);
        return rankings;
    }
}
