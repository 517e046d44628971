package com.obnonex.www.obnonex;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Moves the puzzle's progress bar with the audio and counts down the seconds left, every 200 ms
 * until the player is released.
 */
class PuzzleProgressRunnable implements Runnable {
    private final PuzzleActivity activity;

    PuzzleProgressRunnable(PuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mPlayer == null) {
            return;
        }
        int position = activity.mPlayer.getCurrentPosition();
        activity.mProgressBar.setProgress(position);
        activity.mCountdownText.setText(String.format(Locale.ENGLISH, "%d",
                TimeUnit.MILLISECONDS.toSeconds(activity.mPlayer.getDuration() - position)));
        activity.mHandler.postDelayed(this, 200);
    }
}
