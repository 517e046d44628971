package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// View that rotates the assigned drawable for use as an indeterminate loader
public class CircularIndeterminateLoader extends ImageView {
    public CircularIndeterminateLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // The spin runs only while the view is visible, so a hidden loader does no animation work.
        if (isVisible) {
            AppUtils.startSpinAnimation(this, 800L);
        } else {
            this.clearAnimation();
        }
    }
}
