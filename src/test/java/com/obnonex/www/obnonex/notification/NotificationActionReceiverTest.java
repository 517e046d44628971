/*
 * Posts the live station notification directly, takes the intent saved in its content
 * PendingIntent, and hands that intent to NotificationActionReceiver as a tap would. The tap must
 * open MainActivity, remove notification 17, and report a notification-event carrying the station
 * id to the BackendServer feed. A second intent with an unknown action must start nothing.
 */
package com.obnonex.www.obnonex.notification;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.obnonex.www.obnonex.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.function.Predicate;

import notifications.LiveStationNotification;
import standin.BackendServer;
import standin.FeedRoutes;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionReceiverTest {
    @Test
    public void tappingTheLiveStationNotificationOpensTheAppClosesItAndReportsTheTap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        Bundle push = new Bundle();
        push.putString("station", new JSONObject().put("id", 4).put("name", "Jazz FM").put("url", "j.mp3")
                .put("img_url", "").toString());
        push.putString("title", "Jazz FM is live");
        LiveStationNotification.showNotification(app, push);
        ShadowNotificationManager shadow = shadowOf(app.getSystemService(NotificationManager.class));
        // getSavedIntent returns the Intent the PendingIntent wraps, so the receiver sees the same
        // action and extras that a tap delivers.
        Intent tap = shadowOf(shadow.getNotification(17).contentIntent).getSavedIntent();

        new NotificationActionReceiver().onReceive(app, tap);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNotification(17));
        // A tap report is recognised by type 8 and event 2 in the event's JSON text.
        Predicate<String> tapped = e -> e.contains("\"type\":8") && e.contains("\"event\":2");
        // The report is not yet recorded when onReceive returns, so the feed is polled.
        waitFor(() -> FeedRoutes.eventsFor("notification-event").stream().anyMatch(tapped));
        JSONObject event = new JSONObject(FeedRoutes.eventsFor("notification-event").stream().filter(tapped).findFirst().get());
        // The value field is itself a JSON string, so it is parsed a second time to read
        // station_id.
        assertEquals(4, new JSONObject(event.getString("value")).getInt("station_id"));

        new NotificationActionReceiver().onReceive(app, new Intent("com.obnonex.www.obnonex.unknown"));
        // MainActivity's intent was already taken above, so null here means the unknown action
        // started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
