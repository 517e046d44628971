/*
 * ProgressBar that draws an optional line of white text, 64 px in size, centred over the bar after
 * the bar itself is drawn.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class TextProgressBar extends ProgressBar {

    private String text;
    private Paint paint;
    private Rect textBounds;

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
        this.textBounds = new Rect();
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setTextSize(64);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (text != null) {
            this.paint.getTextBounds(text, 0, text.length(), textBounds);
            // Subtracting the bounds' centre rather than half the width also offsets from the
            // baseline, so the glyphs sit centred both horizontally and vertically; the bounds are
            // measured again on every draw.
            int x = getWidth() / 2 - textBounds.centerX();
            int y = getHeight() / 2 - textBounds.centerY();
            canvas.drawText(text, x, y, this.paint);
        }
    }

    public synchronized void setText(String text) {
        this.text = text;
        // Passing null hides the text on the next draw, since onDraw skips drawing when text is
        // null.
        drawableStateChanged();
    }
}
