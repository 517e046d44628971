/*
 * A wrapping row of letter tiles. setLettersCount creates the tiles, setText writes one letter per
 * tile, and setOnClickListener wires each existing tile. Tapping a tile pushes it on a stack,
 * reports its letter, then blanks and disables it. restoreLetter pops the most recently tapped
 * tile and writes the given letter back, so undo runs in reverse tap order. Tiles must be created
 * before listeners are set, since only existing children get one.
 */
package com.obnonex.www.obnonex.game;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.obnonex.www.obnonex.R;

import java.util.Stack;

public class InputLetterListFlexView extends FlexboxLayout {

    private Stack<TextView> letterStack = new Stack<>();

    public interface OnLetterClickListener {

        void onLetterClick(CharSequence letterText);
    }

    public InputLetterListFlexView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes back whatever letter it is given, not the tile's earlier one. Tap A then T, and
     * restoreLetter('T') refills the T tile first. An empty stack does nothing.
     */
    public void restoreLetter(Character upLetter) {
        if (letterStack.empty()) return;
        TextView textView = letterStack.pop();
        textView.setText(upLetter.toString());
        textView.setEnabled(true);
    }

    /**
     * Appends tiles without removing existing ones, so a second call adds to the count.
     */
    public void setLettersCount(int letterCount) {
        for (int i=0; i<letterCount; i++) {
            TextView textView = new TextView(this.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setAllCaps(true);
            textView.setTextColor(getResources().getColor(R.color.jumble_letter_text_color));
            textView.setTextSize(18.0f);
            textView.setBackground(getResources().getDrawable(R.drawable.jumble_letter_background));
            ViewGroup.LayoutParams layoutParams
                    = new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.jumble_letter_text_view_width),
                    getResources().getDimensionPixelSize(R.dimen.jumble_letter_text_view_height));
            textView.setLayoutParams(layoutParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textView.setElevation(2.0f);
            }
            this.addView(textView);
        }
    }

    /**
     * Overloads View's setOnClickListener with a letter callback. Every child is cast to TextView,
     * and its text is reported before being cleared.
     */
    public void setOnClickListener(InputLetterListFlexView.OnLetterClickListener listener) {
        for (int i=0; i<getChildCount(); i++) {
            TextView child = (TextView) getChildAt(i);
            child.setOnClickListener(clickedView -> {
                letterStack.push(child);
                listener.onLetterClick(child.getText());
                child.setText(null);
                child.setEnabled(false);
            });
        }
    }

    public void setText(String upLetters) {
        // More letters than tiles logs and changes nothing. Fewer letters leave the remaining
        // tiles' text untouched.
        if (this.getChildCount() < upLetters.length()) {
            Log.d(InputLetterListFlexView.class.getSimpleName(),
                    "Insufficient text views");
            return;
        }
        for (int i=0; i<upLetters.length(); i++) {
            ((TextView) this.getChildAt(i)).setText(String.valueOf(upLetters.charAt(i)));
        }
    }
}
