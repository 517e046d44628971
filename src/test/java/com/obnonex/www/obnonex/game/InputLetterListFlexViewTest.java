package com.obnonex.www.obnonex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputLetterListFlexViewTest {

    @Test
    public void tappedLettersGoToTheAnswerAndBackspaceRestoresTheLastTapped() {
        Context context = RuntimeEnvironment.getApplication();
        InputLetterListFlexView letters = new InputLetterListFlexView(context, null);
        letters.setLettersCount(3);
        letters.setText("TAC");
        StringBuilder answer = new StringBuilder();
        letters.setOnClickListener((InputLetterListFlexView.OnLetterClickListener) answer::append);

        TextView c = (TextView) letters.getChildAt(2);
        TextView a = (TextView) letters.getChildAt(1);
        c.performClick();
        a.performClick();
        assertEquals("CA", answer.toString());
        assertFalse(a.isEnabled());

        // Backspace hands the last letter back to the tile it came from.
        letters.restoreLetter('A');
        assertEquals("A", a.getText().toString());
        assertTrue(a.isEnabled());
        assertEquals("", c.getText().toString());
    }
}
