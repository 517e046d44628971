package com.obnonex.www.obnonex;

import android.view.View;

/**
 * Play button of the draft editor: plays the recording with its background music.
 */
class DraftPlayClickListener implements View.OnClickListener {
    private final RecordingDraftEditActivity activity;

    DraftPlayClickListener(RecordingDraftEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.player.start();
    }
}
