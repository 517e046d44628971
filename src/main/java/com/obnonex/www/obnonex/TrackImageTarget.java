/*
 * Glide target that turns each loaded bitmap into a circular drawable and shows it in imageView,
 * which can be a different view from the one Glide was given as its target.
 */
package com.obnonex.www.obnonex;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows a playlist page's channel art as a circle, inside the circular border the page sets.
 */
class TrackImageTarget extends BitmapImageViewTarget {
    /**
     * Kept only for construction here; setResource does not read it.
     */
    final PlaylistPagerFragment.PlaylistPagerAdapter adapter;
    final ImageView imageView;

    TrackImageTarget(PlaylistPagerFragment.PlaylistPagerAdapter adapter, ImageView view, ImageView imageView) {
        super(view);
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    protected void setResource(Bitmap resource) {
        // A null bitmap returns early, so whatever imageView already shows stays in place.
        if (resource == null) {
            return;
        }
        // The drawable is built with imageView's own resources, so the bitmap is scaled for that
        // view's screen density.
        RoundedBitmapDrawable circular =
                RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
        circular.setCircular(true);
        imageView.setImageDrawable(circular);
    }
}
