/*
 * Mirrors the player's playback speed onto an image: each time playback parameters change, the
 * view's image level becomes the speed times one hundred, truncated, so 1.5x gives level 150.
 */
package com.obnonex.www.obnonex;

import android.widget.ImageView;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;

class PlayerVolumeListener implements Player.Listener {

    final ImageView view;
    final StickyMediaPlayerFragment fragment;

    PlayerVolumeListener(StickyMediaPlayerFragment fragment, ImageView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
        Player.Listener.super.onPlaybackParametersChanged(parameters);
        view.setImageLevel((int) (parameters.speed * 100));
    }
}
