package com.obnonex.www.obnonex;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows a live station's art in the older feed as a circle, inside the border that tells its
 * playing state.
 */
class StationImageTarget extends BitmapImageViewTarget {
    final FeedFragment.StationAdapter.StationViewHolder holder;

    StationImageTarget(FeedFragment.StationAdapter.StationViewHolder holder, ImageView view) {
        super(view);
        this.holder = holder;
    }

    @Override
    protected void setResource(Bitmap resource) {
        if (resource == null) {
            return;
        }
        RoundedBitmapDrawable circular = RoundedBitmapDrawableFactory.create(view.getResources(), resource);
        circular.setCircular(true);
        view.setImageDrawable(circular);
    }
}
