/*
 * Ties the recorder screen's state listener to the recorder service's binding. Connecting
 * subscribes the listener to the service's state subject, and losing the service unregisters it.
 */
package com.obnonex.www.obnonex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obnonex.www.obnonex.recording.MediaRecorderService;

/**
 * Once bound, hands the recorder's state stream to the recorder screen's state listener.
 */
class MediaCreateServiceConnection implements ServiceConnection {
    private final MediaCreateActivity activity;

    MediaCreateServiceConnection(MediaCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to RecorderBinder, so this connection only fits binds to
        // MediaRecorderService.
        activity.serviceStateListener.listenTo(((MediaRecorderService.RecorderBinder) service).getStateSubject());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.serviceStateListener.unregister();
    }
}
