package com.obnonex.www.obnonex;

import android.view.View;

import com.obnonex.www.obnonex.recording.MediaRecorderService;

/**
 * Record button: starts a recording (asking for the microphone first).
 */
class RecordClickListener implements View.OnClickListener {
    private final MediaRecorderFragment fragment;

    RecordClickListener(MediaRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startRecording();
    }
}
