/*
 * Turns each recorder update into the elapsed-time text and the wave view's samples.
 */
package com.obnonex.www.obnonex;

import com.obnonex.www.obnonex.recording.MediaRecorderService;

import java.util.Locale;

import event.bus.core.EventListener;

/**
 * Shows the recorder's samples: the m:ss duration and the wave.
 */
class RecorderServiceStateListener extends EventListener<MediaRecorderService.RecorderUpdate> {
    private final MediaRecorderFragment fragment;

    RecorderServiceStateListener(MediaRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(MediaRecorderService.RecorderUpdate update) {
        // Integer division drops partial seconds. For example, 125400 ms gives 125 s, shown as
        // 2:05 because the seconds are padded to two digits.
        long totalSecs = update.getElapsedMs() / 1000;
        fragment.durationView.setText(
                String.format(Locale.ENGLISH, "%d:%02d", totalSecs / 60, totalSecs % 60));
        fragment.waveView.setSamples(update.getAmplitudes());
    }
}
