/*
 * Stacks one SentenceLineView per sentence line, vertically and centred, reusing existing line
 * views by index when a new sentence is set.
 */
package com.obnonex.www.obnonex.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class InputSentenceView extends LinearLayout {

    List<SentenceLineView> sentenceLines;

    public InputSentenceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        sentenceLines = new ArrayList<>();
    }

    /**
     * Styling applies only to lines already created, so call it after setSentence to cover lines
     * that setSentence adds.
     */
    public void setBackgroundDrawable(int drawableResourceId) {
        for (SentenceLineView sentenceLine : sentenceLines) {
            sentenceLine.setBackgroundDrawable(drawableResourceId);
        }
    }

    public void setColor(int color) {
        for (SentenceLineView sentenceLine : sentenceLines) {
            sentenceLine.setColor(color);
        }
    }

    public void setSentence(ArrayList<String> sentenceLines) {
        for (int i=0; i<sentenceLines.size(); i++) {
            // An index past the current count adds a new view, and earlier indexes just get new
            // text. Lines beyond the new list's size keep their old text.
            if (i >= this.sentenceLines.size()) {
                SentenceLineView sentenceLineView = new SentenceLineView(this.getContext(), null,
                        sentenceLines.get(i));
                this.addView(sentenceLineView);
                this.sentenceLines.add(sentenceLineView);
            } else {
                this.sentenceLines.get(i).setText(sentenceLines.get(i));
            }
        }
    }
}
