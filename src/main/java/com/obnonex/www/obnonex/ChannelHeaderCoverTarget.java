/*
 * Glide target for the cover in a track list header row. The decoded bitmap is shown with its
 * corners rounded by AppUtils.roundCorners at radius 16, instead of being set directly.
 */
package com.obnonex.www.obnonex;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;
import com.obnonex.www.obnonex.util.AppUtils;

class ChannelHeaderCoverTarget extends BitmapImageViewTarget {
    final ChannelFragment.ChannelTrackAdapter.ChannelHeaderViewHolder header;

    ChannelHeaderCoverTarget(ChannelFragment.ChannelTrackAdapter.ChannelHeaderViewHolder header, ImageView imageView) {
        super(imageView);
        this.header = header;
    }

    /**
     * The transition is ignored, so the rounded bitmap replaces the previous image with no
     * animation.
     */
    @Override
    public void onResourceReady(Bitmap resource, Transition transition) {
        showBlurredCover((Bitmap)resource, transition);
    }

    public void showBlurredCover(Bitmap resource, Transition transition) {
        ((ImageView)view).setImageBitmap(AppUtils.roundCorners(resource, 16));
    }
}
