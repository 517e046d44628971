/*
 * MotionLayout whose transition is driven only by touches that land on one chosen child, named by
 * a styleable attribute. Once a vertical move passes 30 px, the layout intercepts the gesture and
 * replays it as a fresh down event. onTouchEvent then forwards events to MotionLayout only while
 * touchConsumed is set, which happens when a touch point falls inside the child's hit rectangle.
 * The flag clears on up, on cancel, or when a transition completes.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.obnonex.www.obnonex.R;

public class SingleViewTouchableMotionLayout extends MotionLayout {

    private Rect hitRect = new Rect();
    private boolean touchConsumed = false;
    private float downY = 0f;

    private View touchTarget;
    private int touchTargetId = 0;

    public SingleViewTouchableMotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * The attributes interface is defined in attrs.xml in values
     */
    private void readAttributes(AttributeSet attributes) {

        TypedArray attributeArray =
                getContext().obtainStyledAttributes(attributes,
                        R.styleable.SingleViewTouchableMotionLayout);

        // Fetches the parameters from XML attributes of the instance
        this.touchTargetId = attributeArray.getResourceId(0, 0);
        attributeArray.recycle();
    }

    private void setupTransitionListener() {
        // This runs from onFinishInflate, after the children exist. If no child has the id,
        // touchTarget stays null and every event other than up or cancel is refused.
        this.touchTarget = findViewById(touchTargetId);
        setTransitionListener(new TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startLayoutId, int endLayoutId) {

            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                // Clearing the flag here means the next gesture is tested against the target
                // again.
                touchConsumed = false;
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupTransitionListener();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                this.downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Only the vertical distance from the down point counts, in pixels; horizontal
                // movement never triggers interception.
                if (Math.abs(event.getY() - downY) > 30) {
                    // A copy of the move event becomes an ACTION_DOWN at the current position, so
                    // MotionLayout starts its drag from here rather than from the original down
                    // point.
                    MotionEvent mEvent = MotionEvent.obtain(event);
                    mEvent.setAction(MotionEvent.ACTION_DOWN);
                    this.dispatchTouchEvent(mEvent);
                    onTouchEvent(mEvent);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                touchConsumed = false;
                return super.onTouchEvent(motionEvent);
            }
            default: {
                // The hit test runs until it succeeds once, so a drag that started on the target
                // keeps going after the finger leaves it. getHitRect and the event coordinates are
                // both relative to this layout.
                if (!touchConsumed && touchTarget != null) {
                    touchTarget.getHitRect(hitRect);
                    touchConsumed = hitRect.contains(
                            (int) motionEvent.getX(),
                            (int) motionEvent.getY());
                }
                if (touchConsumed) {
                    return super.onTouchEvent(motionEvent);
                }
            }

        }
        // Returning false for touches off the target leaves them to other handlers.
        return false;
    }
}
