package com.obnonex.www.obnonex;

import android.app.DownloadManager;
import android.view.View;

/**
 * A tap on an offline row plays the downloads from that track on; rows still downloading, failed
 * or removed from storage do nothing.
 */
class OfflineTrackClickListener implements View.OnClickListener {
    final OfflineActivity.TrackAdapter adapter;
    final int state;
    final boolean exists;
    final int trackId;

    OfflineTrackClickListener(OfflineActivity.TrackAdapter adapter, int state, boolean exists, int trackId) {
        this.adapter = adapter;
        this.state = state;
        this.exists = exists;
        this.trackId = trackId;
    }

    @Override
    public void onClick(View view) {
        if (state == DownloadManager.STATUS_SUCCESSFUL && exists) {
            ((OfflineActivity) view.getContext()).playTracks(trackId);
        }
    }
}
