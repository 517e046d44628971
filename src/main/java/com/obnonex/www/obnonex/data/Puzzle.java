package com.obnonex.www.obnonex.data;

import androidx.annotation.Keep;

/**
 * One puzzle of a game, a row of the puzzle table: the audio clip to listen to, the jumbled letters
 * to answer with, the answer itself and the picture shown with the result. A puzzle counts as
 * played once it has been started.
 */
@Keep
public class Puzzle {
    private int puzzleId;
    private String gameId;
    private String letters;
    private String answer;
    private String audioUrl;
    private String imageUrl = "";
    private boolean played;

    public int getPuzzleId() {
        return puzzleId;
    }

    public void setPuzzleId(int puzzleId) {
        this.puzzleId = puzzleId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl == null ? "" : imageUrl;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }
}
