package com.obnonex.www.obnonex;

import android.view.View;

import com.obnonex.www.obnonex.player.CompositeMediaPlayer;

/**
 * Shows play or pause as the draft player changes state, and runs the progress updates only
 * while it plays; while the music prepares the progress spins and both buttons are hidden.
 */
class DraftPlayerListener implements CompositeMediaPlayer.OnStateChangeListener {
    private final RecordingDraftEditActivity activity;
    private final View play;
    private final View pause;

    DraftPlayerListener(RecordingDraftEditActivity activity, View play, View pause) {
        this.activity = activity;
        this.play = play;
        this.pause = pause;
    }

    @Override
    public void onPrepareAsync() {
        activity.progressBar.setIndeterminate(true);
        play.setVisibility(View.GONE);
        pause.setVisibility(View.GONE);
        activity.handler.removeCallbacks(activity.progressRunnable);
    }

    @Override
    public void onStart() {
        play.setVisibility(View.GONE);
        pause.setVisibility(View.VISIBLE);
        activity.handler.post(activity.progressRunnable);
    }

    @Override
    public void onPause() {
        play.setVisibility(View.VISIBLE);
        pause.setVisibility(View.GONE);
        activity.handler.removeCallbacks(activity.progressRunnable);
    }
}
