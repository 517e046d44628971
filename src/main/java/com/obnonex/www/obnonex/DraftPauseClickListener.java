/*
 * Only calls pause on the activity's player; this listener changes no views and leaves the
 * progress updates untouched.
 */
package com.obnonex.www.obnonex;

import android.view.View;

/**
 * Pause button of the draft editor.
 */
class DraftPauseClickListener implements View.OnClickListener {
    private final RecordingDraftEditActivity activity;

    DraftPauseClickListener(RecordingDraftEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.pause();
    }
}
