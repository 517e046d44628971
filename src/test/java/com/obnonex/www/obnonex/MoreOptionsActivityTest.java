/*
 * Checks the options screen for a signed-out user. Sign-in must be visible and logout gone, and
 * each item must start the screen it names. The steps run in order, and each result is read with
 * `getNextStartedActivity`, which consumes the intent so the next check sees only the next one.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreOptionsActivityTest {

    @Test
    public void eachItemOpensWhatItNames() {
        MoreOptionsActivity activity = Robolectric.setupActivity(MoreOptionsActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.logout).getVisibility());

        activity.findViewById(R.id.downloads).performClick();
        assertEquals(OfflineActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.invite).performClick();
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        // The invite is an `ACTION_SEND` intent aimed at the WhatsApp package explicitly, not a
        // chooser.
        assertEquals("com.whatsapp", invite.getPackage());

        ((RatingBar) activity.findViewById(R.id.rating)).setRating(5);
        // Setting the rating to 5 is expected to pop a dialog, which is fetched as the latest
        // dialog shown.
        AlertDialog rateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rateDialog.isShowing());
        rateDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the positive button queued, so the market intent
        // has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("market://details?id="));

        activity.findViewById(R.id.signin).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
