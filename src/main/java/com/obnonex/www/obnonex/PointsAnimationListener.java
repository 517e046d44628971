package com.obnonex.www.obnonex;

import android.view.animation.Animation;

/**
 * When the points have zoomed in and the puzzle's picture is already there, the result gives way
 * to the picture to share.
 */
class PointsAnimationListener implements Animation.AnimationListener {
    private final PuzzleResultActivity activity;

    PointsAnimationListener(PuzzleResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.imageLoaded) {
            activity.showShareLayout();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
