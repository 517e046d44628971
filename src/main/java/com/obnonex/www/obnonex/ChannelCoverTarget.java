/*
 * Displays a bitmap loaded by Glide in the channel cover image view after rounding its corners
 * with AppUtils.roundCorners at radius 16, instead of setting the raw bitmap.
 */
package com.obnonex.www.obnonex;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;
import com.obnonex.www.obnonex.util.AppUtils;

class ChannelCoverTarget extends BitmapImageViewTarget {
    final ChannelFragment fragment;

    ChannelCoverTarget(ChannelFragment fragment, ImageView imageView) {
        super(imageView);
        this.fragment = fragment;
    }

    /**
     * Glide calls this once the bitmap is decoded; the transition is passed along but never
     * applied, so no Glide transition runs and the rounded image simply replaces the previous one.
     */
    @Override
    public void onResourceReady(Bitmap resource, Transition transition) {
        showBlurredCover((Bitmap) resource, transition);
    }

    public void showBlurredCover(Bitmap resource, Transition transition) {
        ((ImageView)view).setImageBitmap(AppUtils.roundCorners(resource, 16));
    }
}
