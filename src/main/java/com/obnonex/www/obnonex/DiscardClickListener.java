/*
 * Forwards a tap to MediaRecorderService.sendDiscard with the fragment's current context; the
 * service does the discarding, not this listener.
 */
package com.obnonex.www.obnonex;

import android.view.View;

import com.obnonex.www.obnonex.recording.MediaRecorderService;

/**
 * Discard button: drops the recording and its file.
 */
class DiscardClickListener implements View.OnClickListener {
    private final MediaRecorderFragment fragment;

    DiscardClickListener(MediaRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MediaRecorderService.sendDiscard(fragment.getContext());
    }
}
