package com.obnonex.www.obnonex.game;

import androidx.annotation.Keep;

/** A game, a row of the game table: its id, name and icon. */
@Keep
public class Game {
    private String gameId;
    private String name;
    private String iconUrl;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
