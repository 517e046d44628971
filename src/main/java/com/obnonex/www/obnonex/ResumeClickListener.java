/*
 * Resumes a paused recording by sending the resume action to MediaRecorderService through
 * startService; the service makes the state change, not the fragment.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;
import android.view.View;

import com.obnonex.www.obnonex.recording.MediaRecorderService;

/**
 * Resume button of a paused recording.
 */
class ResumeClickListener implements View.OnClickListener {
    private final MediaRecorderFragment fragment;

    ResumeClickListener(MediaRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getContext(), MediaRecorderService.class);
        intent.setAction("com.obnonex.www.obnonex.recorder.resume");
        fragment.getContext().startService(intent);
    }
}
