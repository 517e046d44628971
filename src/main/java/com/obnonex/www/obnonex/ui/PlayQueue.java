package com.obnonex.www.obnonex.ui;

import android.content.ContentValues;
import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Vector;

/**
 * Builds the queue a tapped feed row starts: the rows within play_window_limit of the tapped one
 * on each side (the same window as track/CustomizePlaylist, which also inserts notice tracks and
 * is out of the build).
 */
public class PlayQueue {
    private static PlayQueue instance;

    public static PlayQueue get(Context context) {
        if (instance == null) {
            instance = new PlayQueue();
        }
        return instance;
    }

    /** For example, position 10 with a limit of 5 keeps [5, 15), clipped to the size. */
    public Vector<ContentValues> reorder(Vector<ContentValues> playlist, int playIndex) {
        int limit = (int) FirebaseRemoteConfig.getInstance().getLong("play_window_limit");
        int start = Math.max(0, playIndex - limit);
        int end = Math.min(playlist.size(), playIndex + limit);
        return new Vector<>(playlist.subList(start, end));
    }
}
