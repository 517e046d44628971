package com.obnonex.www.obnonex.game;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

/**
 * Whether the game has a puzzle left to play: true while a stored puzzle of the game is unplayed.
 */
public abstract class PlayStateLoader {

    public static LiveData<Boolean> load(Context context, String gameId) {
        MediatorLiveData<Boolean> playable = new MediatorLiveData<>();
        playable.addSource(ObnonexDatabase.getInstance(context).puzzleDao().countUnplayed(gameId),
                count -> playable.setValue(count != null && count > 0));
        return playable;
    }
}
