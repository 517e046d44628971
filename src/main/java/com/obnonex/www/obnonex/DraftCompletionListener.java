/*
 * Resets the draft editor when MediaPlayer reports the end of playback, writing to the activity's
 * progressBar and swapping the play and pause views given at construction.
 */
package com.obnonex.www.obnonex;

import android.media.MediaPlayer;
import android.view.View;

/**
 * The recording played to its end: progress back to 0, the play button shown again.
 */
class DraftCompletionListener implements MediaPlayer.OnCompletionListener {
    private final RecordingDraftEditActivity activity;
    private final View play;
    private final View pause;

    DraftCompletionListener(RecordingDraftEditActivity activity, View play, View pause) {
        this.activity = activity;
        this.play = play;
        this.pause = pause;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.progressBar.setProgress(0);
        play.setVisibility(View.VISIBLE);
        pause.setVisibility(View.GONE);
        // The progress runnable reposts itself every 100 ms, so it must be removed here or it
        // would move the bar off 0 again.
        activity.handler.removeCallbacks(activity.progressRunnable);
    }
}
