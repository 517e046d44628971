/*
 * Draws recorded amplitude samples as vertical bars, one every 8 pixels from the left edge,
 * centred on the view's middle row. setSamples keeps only as many trailing samples as fit the
 * width and then requests a redraw.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.obnonex.www.obnonex.R;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

public class RecorderWaveView extends View {

    private List samples = new ArrayList<Integer>();
    private Paint paint = new Paint();
    private int viewWidth;
    private int viewHeight;

    public RecorderWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.text_highlight_color));
        paint.setStrokeWidth(4);
    }

    public void setSamples(List samples) {
        // Example: a 400 px wide view fits 50 bars, so of 120 samples only the last 50 are kept.
        // Before the first layout viewWidth is 0, and the whole list is kept.
        int maxSamples = viewWidth / 8;
        int sampleSize = samples.size();

        if (sampleSize > maxSamples && maxSamples != 0) {
            // subList is a view backed by the caller's list. A change to that list while drawing
            // throws ConcurrentModificationException, which onDraw logs before it stops drawing.
            this.samples = samples.subList(sampleSize - maxSamples,
                    sampleSize);
        } else {
            this.samples = samples;
        }

        invalidate();
    }

    public void onDraw(Canvas canvas) {
        float i = 0;
        int centerY = viewHeight / 2;

        try {
            for (Object o : samples) {
                // Each element must be an Integer. Bar length is the sample divided by 75, split
                // evenly around the centre: a sample of 1500 gives a 20 px bar from centerY - 10
                // to centerY + 10.
                float size = (int) o / 75f;
                canvas.drawLine(i, centerY + (size / 2), i,
                        centerY - (size / 2), paint);
                i += 8;
            }
        } catch (ConcurrentModificationException e) {
            Log.e(RecorderWaveView.class.getName(), e.toString());
        }
    }

    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        this.viewWidth = w;
        this.viewHeight = h;
    }
}
