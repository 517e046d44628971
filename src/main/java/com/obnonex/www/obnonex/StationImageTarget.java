package com.obnonex.www.obnonex;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.obnonex.www.obnonex.util.AppUtils;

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
        view.setImageDrawable(AppUtils.toRoundedDrawable(view.getContext(), resource));
    }
}
