package com.obnonex.www.obnonex;

import android.content.Intent;
import android.view.View;

import com.obnonex.www.obnonex.recording.MediaRecorderService;

/**
 * Done button: stops and saves the recording; the service opens the metadata screen.
 */
class DoneClickListener implements View.OnClickListener {
    private final MediaRecorderFragment fragment;

    DoneClickListener(MediaRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getContext(), MediaRecorderService.class);
        intent.setAction("com.obnonex.www.obnonex.recorder.stop");
        fragment.getContext().startService(intent);
    }
}
