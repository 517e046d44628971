package com.obnonex.www.obnonex;

import S.N_2;
import S.O_2;

/**
 * Keeps the dialog's highlight in step with speed changes the controller reports after the dialog
 * opens.
 */
class SpeedListener implements O_2.d_2 {
    final PlaybackSpeedFragment fragment;
    final PlaybackSpeedFragment.SpeedAdapter adapter;

    SpeedListener(PlaybackSpeedFragment fragment, PlaybackSpeedFragment.SpeedAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void u(N_2 playbackParameters) {
        O_2.d_2.super.u(playbackParameters);
        // Stores the new value and rebinds every row so the highlight moves.
        fragment.currentSpeed = playbackParameters.a;
        adapter.notifyDataSetChanged();
    }
}
