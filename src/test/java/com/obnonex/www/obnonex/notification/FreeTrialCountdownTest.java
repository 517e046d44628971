/*
 * Starts FreeTrialNotificationService and follows its countdown notification, id 21, by advancing
 * Robolectric's main looper. The title starts at three hours, has changed after three seconds, and
 * the service stops itself once AppPrefs records the trial as activated.
 */
package com.obnonex.www.obnonex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obnonex.www.obnonex.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FreeTrialCountdownTest {
    private static String title(NotificationManager manager) {
        // This throws if notification 21 is absent, so each call also checks that the notification
        // is still posted.
        return shadowOf(manager).getNotification(21).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void theCountdownTicksAndStopsOnceTheTrialIsActivated() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        FreeTrialNotificationService service = Robolectric.buildService(FreeTrialNotificationService.class)
                .create().startCommand(0, 1).get();
        assertEquals("Your free trial ends in 3:00:00", title(manager));

        // Idling the main looper for 3 seconds runs whatever ticks were scheduled in that window.
        // Three hours less three seconds is 2:59:57, and the 2:59:5 prefix also accepts a
        // neighbouring second.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotEquals("Your free trial ends in 3:00:00", title(manager));
        assertTrue(title(manager).startsWith("Your free trial ends in 2:59:5"));

        AppPrefs.setFreeTrialActivated(context);
        // Once the trial is activated, the stop is checked only after the looper has run for a
        // further two seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
