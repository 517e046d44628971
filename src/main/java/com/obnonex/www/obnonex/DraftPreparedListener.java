package com.obnonex.www.obnonex;

import android.media.MediaPlayer;

/**
 * The background music is ready: the progress counts from 0 again and playback starts.
 */
class DraftPreparedListener implements MediaPlayer.OnPreparedListener {
    private final RecordingDraftEditActivity activity;

    DraftPreparedListener(RecordingDraftEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        activity.progressBar.setIndeterminate(false);
        activity.progressBar.setProgress(0);
        activity.player.start();
    }
}
