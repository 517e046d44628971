/*
 * Glide hands the loaded bitmap to setResource, which skips the superclass's setter and writes a
 * copy with corners rounded by AppUtils.roundCorners at radius 8 into the holder's channelImage.
 */
package com.obnonex.www.obnonex;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.obnonex.www.obnonex.util.AppUtils;

/**
 * Puts a rounded-corner copy of a downloaded track's channel art into its offline row.
 */
class ChannelImageTarget extends BitmapImageViewTarget {
    final OfflineActivity.TrackAdapter adapter;
    final OfflineActivity.TrackAdapter.TrackViewHolder holder;

    ChannelImageTarget(OfflineActivity.TrackAdapter adapter, ImageView imageView,
                       OfflineActivity.TrackAdapter.TrackViewHolder holder) {
        super(imageView);
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // A null bitmap leaves whatever image is already shown.
        if (resource == null) {
            return;
        }
        holder.channelImage.setImageBitmap(AppUtils.roundCorners(resource, 8));
    }
}
