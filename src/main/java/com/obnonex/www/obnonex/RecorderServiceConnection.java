/*
 * Subscribes two of MediaRecorderFragment's listeners while the recorder service is bound. Both
 * are unregistered when the service is lost.
 */
package com.obnonex.www.obnonex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obnonex.www.obnonex.recording.MediaRecorderService;

/**
 * Once bound, attaches the fragment's listeners to the recorder's sample and state streams.
 */
class RecorderServiceConnection implements ServiceConnection {
    private final MediaRecorderFragment fragment;

    RecorderServiceConnection(MediaRecorderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        MediaRecorderService.RecorderBinder binder = (MediaRecorderService.RecorderBinder) service;
        // serviceStateListener is fed the sample stream, which drives the duration text and the
        // wave.
        fragment.serviceStateListener.listenTo(binder.getSampleSubject());
        // discardListener follows the recorder's state stream.
        fragment.discardListener.listenTo(binder.getStateSubject());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.serviceStateListener.unregister();
        fragment.discardListener.unregister();
    }
}
