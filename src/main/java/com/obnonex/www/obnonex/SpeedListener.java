/*
 * Keeps the speed dialog in step with the player. On every playback parameter change, it stores
 * the new speed in the fragment's currentSpeed and rebinds all rows, so the highlight moves to the
 * matching option.
 */
package com.obnonex.www.obnonex;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;

class SpeedListener implements Player.Listener {
    final PlaybackSpeedFragment fragment;
    final PlaybackSpeedFragment.SpeedAdapter adapter;

    SpeedListener(PlaybackSpeedFragment fragment, PlaybackSpeedFragment.SpeedAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
        fragment.currentSpeed = playbackParameters.speed;
        adapter.notifyDataSetChanged();
    }
}
