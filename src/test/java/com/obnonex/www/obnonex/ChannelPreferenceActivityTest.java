/*
 * Checks the schedule picker opened from the channel form's Feed settings. The test clicks through
 * to ChannelPreferenceActivity with the intent the form started, chooses a day, an hour and a
 * period, lays the window out to check the buttons' sizes, then saves and reads the hours and
 * weekdays from the result intent. Spinner selections only reach their views after the main looper
 * runs, which is why the looper is idled before the hour's text is read.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelPreferenceActivityTest {
    /** The channel form's Feed settings opens the schedule picker: days, hour and period come back to it on Save. */
    @Test
    public void feedSettingsPicksAWeeklySchedule() {
        ChannelCreateEditActivity form = Robolectric.setupActivity(ChannelCreateEditActivity.class);
        form.findViewById(R.id.feed_settings).performClick();
        Intent open = shadowOf(form).getNextStartedActivity();
        // The settings screen is built from the very intent the form started, so it opens with
        // whatever extras the form put there.
        ChannelPreferenceActivity settings = Robolectric.buildActivity(ChannelPreferenceActivity.class, open).setup().get();
        settings.findViewById(R.id.add_schedule_radio).performClick();
        ViewGroup days = settings.findViewById(R.id.scheduled_days);
        // Child 2 of the day row shows W, and clicking it is expected to come back as weekday 2.
        assertEquals("W", ((TextView) days.getChildAt(2)).getText().toString());
        days.getChildAt(2).performClick();
        Spinner hours = settings.findViewById(R.id.hours);
        // Index 9 in the hours spinner shows 09; with period index 1 the saved hours become 21,
        // that is 9 + 12.
        hours.setSelection(9);
        ((Spinner) settings.findViewById(R.id.time_format)).setSelection(1);
        // Idling the main looper lets both spinners apply their selections and bind their selected
        // views.
        ShadowLooper.idleMainLooper();
        assertEquals("09", ((TextView) hours.getSelectedView()).getText().toString());

        // Save and the terms are buttons with a word, each a line high on the laid-out screen.
        android.view.View window = settings.getWindow().getDecorView();
        // The decor view is measured and laid out at 1080 by 1920 so that button heights are real
        // numbers rather than 0.
        window.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        for (int id : new int[]{R.id.save, R.id.audio_terms}) {
            TextView button = settings.findViewById(id);
            // A height between 1 and 399 pixels is taken as one line of text; an empty label or a
            // button stretched over the screen fails.
            assertTrue(button.getText().length() > 0 && button.getHeight() > 0 && button.getHeight() < 400);
        }
        settings.findViewById(R.id.save).performClick();
        // Save sets the result the form will receive; it is read through the shadow since no
        // caller is running.
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals(21, result.getIntExtra("hours", -1));
        assertEquals(List.of(2), result.getIntegerArrayListExtra("weekdays"));
    }
}
