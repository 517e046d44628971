package com.obnonex.www.obnonex;

import E2.b_2;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;
import com.obnonex.www.obnonex.util.AppUtils;

/**
 * Puts a rounded-corner copy of the loaded cover into the header image.
 */
class ChannelCoverTarget extends b_2 {
    final ChannelFragment fragment;

    ChannelCoverTarget(ChannelFragment fragment, ImageView imageView) {
        super(imageView);
        this.fragment = fragment;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        showBlurredCover((Bitmap) resource, transition);
    }

    /**
     * The transition is ignored, so the bitmap appears without an animation.
     */
    public void showBlurredCover(Bitmap resource, Transition transition) {
        ((ImageView)view).setImageBitmap(AppUtils.roundCorners(resource, 16));
    }
}
