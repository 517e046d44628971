/*
 * LinearLayout that takes touch events away from its children by always intercepting, so child
 * views do not get touches and the layout's own onTouchEvent handles them.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LinearLayoutNoTouchEvents extends LinearLayout {

    public LinearLayoutNoTouchEvents(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return true;
    }
}
