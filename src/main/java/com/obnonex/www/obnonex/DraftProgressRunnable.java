package com.obnonex.www.obnonex;

/**
 * Moves the draft editor's progress bar with the playback position every 100 ms while playing.
 */
class DraftProgressRunnable implements Runnable {
    private final RecordingDraftEditActivity activity;

    DraftProgressRunnable(RecordingDraftEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setProgress(activity.player.getCurrentPosition());
        activity.handler.postDelayed(this, 100);
    }
}
