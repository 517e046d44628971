package com.obnonex.www.obnonex;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives the puzzle's picture: keeps it for sharing and shows it. When the answer's result is
 * already in, the progress bar completes and the picture replaces the result.
 */
class PuzzleImageTarget extends CustomTarget<Bitmap> {
    private final PuzzleResultActivity activity;

    PuzzleImageTarget(PuzzleResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        activity.shareBitmap = resource;
        activity.imageLoaded = true;
        ((ImageView) activity.findViewById(R.id.share_image)).setImageBitmap(resource);
        // The challenge button is enabled once the result has arrived.
        if (activity.findViewById(R.id.challenge).isEnabled()) {
            ProgressBar progressBar = activity.findViewById(R.id.progress_bar);
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(100);
            activity.showShareLayout();
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
