package com.obnonex.www.obnonex.game;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One line of a sentence being answered: the letters typed so far and blanks for the rest, spaced
 * out and centred.
 */
public class SentenceLineView extends TextView {

    public SentenceLineView(Context context, AttributeSet attributeSet, String text) {
        super(context, attributeSet);
        setGravity(Gravity.CENTER);
        setTypeface(getTypeface(), Typeface.BOLD);
        setAllCaps(true);
        setLetterSpacing(0.3f);
        setTextSize(20.0f);
        setText(text);
    }

    public void setText(String text) {
        super.setText(text);
    }

    public void setColor(int color) {
        setTextColor(getContext().getColor(color));
    }

    public void setBackgroundDrawable(int drawableResourceId) {
        setBackgroundResource(drawableResourceId);
    }
}
