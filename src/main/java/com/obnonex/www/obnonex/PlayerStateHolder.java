/*
 * Process-wide singleton that holds the current playback state as LiveData, so observers react to
 * play and pause, together with the feed item that is playing.
 */
package com.obnonex.www.obnonex;

import androidx.lifecycle.MutableLiveData;

import app.track.FeedItem;

public class PlayerStateHolder {
    private static PlayerStateHolder instance;
    private MutableLiveData playerState = new MutableLiveData<PlaybackState>();
    private FeedItem currentItem = null;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized PlayerStateHolder getInstance() {
        if (instance == null) {
            instance = new PlayerStateHolder();
        }
        return instance;
    }

    private PlayerStateHolder() {}

    public MutableLiveData<PlaybackState> getPlayerState() {
        return playerState;
    }

    public FeedItem getCurrentItem() {
        return currentItem;
    }

    public boolean isPlaying() {
        // False before any state is set, because the value is still null.
        return playerState.getValue() == PlaybackState.PLAYING;
    }

    public enum PlaybackState {
        PLAYING,
        PAUSED
    }

    public void setState(PlaybackState state) {
        // Uses setValue, so it must be called on the main thread.
        playerState.setValue(state);
    }

    public void setCurrentItem(FeedItem item) {
        currentItem = item;
    }
}
