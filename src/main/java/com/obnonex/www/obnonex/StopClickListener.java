/*
 * Pauses the running recording by sending the pause action to MediaRecorderService.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;
import android.view.View;

import com.obnonex.www.obnonex.recording.MediaRecorderService;

/**
 * Stop button while recording: pauses, leaving discard, resume and done.
 */
class StopClickListener implements View.OnClickListener {
    private final MediaRecorderFragment fragment;

    StopClickListener(MediaRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        send("com.obnonex.www.obnonex.recorder.pause");
    }

    /**
     * Builds an explicit intent for the service with the given action and starts it from the
     * fragment's context, so the fragment must be attached when this runs.
     */
    private void send(String action) {
        Intent intent = new Intent(fragment.getContext(), MediaRecorderService.class);
        intent.setAction(action);
        fragment.getContext().startService(intent);
    }
}
