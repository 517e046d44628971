/*
 * Holds one leaderboard entry, built from backend JSON by fromJson or filled through its setters.
 * A JSON row carries no game id, so the caller supplies it.
 */
package com.obnonex.www.obnonex.game;

import androidx.annotation.Keep;

import org.json.JSONObject;

/** One leaderboard row, a row of the leader_board table: a player's rank and score in a game. */
@Keep
public class RankItem {
    /**
     * RankingAdapter puts this id in the intent that opens the player's profile.
     */
    private long userId;
    private String gameId;
    private int rank;
    private int score;
    private String name;
    private String picture;

    /** Reads a row of the backend's ranking list. */
    public static RankItem fromJson(String gameId, JSONObject json) {
        // Missing keys fall back to the opt defaults: 0 for user id, rank and score, and an empty
        // string for name and picture. A sparse row therefore still yields an item.
        RankItem item = new RankItem();
        item.userId = json.optLong("user_id");
        item.gameId = gameId;
        item.rank = json.optInt("rank");
        item.score = json.optInt("score");
        item.name = json.optString("name");
        item.picture = json.optString("picture");
        return item;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
