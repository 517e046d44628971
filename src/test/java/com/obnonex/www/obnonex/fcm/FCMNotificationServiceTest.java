/*
 * Delivers pushes to FCMNotificationService as ordered RECEIVE broadcasts, after the setup binds
 * that service by hand, and then reads what it produced. The results are checked in four places:
 * notifications in Robolectric's shadow NotificationManager, a started service, a row in the
 * database, and a device registration in the BackendServer store. The bound service, the
 * processor's connection and the WorkManager delegate are all static state, so teardown clears
 * them before the next test. Each push returns only after its broadcast completes, but
 * notifications may be posted later, so checks poll for them.
 */
package com.obnonex.www.obnonex.fcm;

import static com.obnonex.www.obnonex.util.NetworkClientTest.await;
import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.notification.FreeTrialNotificationService;
import com.obnonex.www.obnonex.notification.WorkersTest;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;

import app.data.ConfigRecord;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class FCMNotificationServiceTest {
    /** The system binds the app's MESSAGING_EVENT service for firebase-messaging; Robolectric binds only what it is given. */
    @Before
    public void bindMessagingService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Without this mapping, binding the MESSAGING_EVENT intent would resolve to nothing. With
        // it, the intent resolves to a freshly set-up FCMNotificationService and the binder its
        // onBind returns.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FCMNotificationService.class), Robolectric.setupService(FCMNotificationService.class).onBind(bind));
    }

    @After
    public void dropWorkManager() {
        // This undoes WorkersTest.workManager, which the first test installs, so later tests do
        // not keep that test's executors.
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        FcmBroadcastProcessor.reset(); // its static service connection holds this test's service
    }

    /** A message as Google Play services delivers it: an ordered RECEIVE broadcast, done once the app's service has it. */
    private static void push(Context context, Object... pairs) throws InterruptedException {
        // The pairs are read two at a time, key first and then value. Every value is stored as its
        // toString(), so JSONObject values arrive as JSON text and numbers arrive as decimal
        // strings. An odd number of arguments fails at pairs[i + 1].
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
        for (int i = 0; i < pairs.length; i += 2) {
            message.putExtra((String) pairs[i], pairs[i + 1].toString());
        }
        AtomicReference<Integer> result = new AtomicReference<>();
        // The final receiver of an ordered broadcast runs after every other receiver. push
        // continues only once await yields the result code that this receiver stores.
        context.sendOrderedBroadcast(message, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result.set(getResultCode());
            }
        }, null, 0, null, null);
        await(result);
    }

    private static String title(ShadowNotificationManager shadow, int id) {
        Notification n = shadow.getNotification(id);
        // A missing notification gives null rather than throwing. A notification without a title
        // gives the text "null", because String.valueOf receives a null CharSequence.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void eachPushTypeBecomesItsNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        // Installs this test's WorkManager so that work enqueued while the pushes are handled can
        // run; teardown removes it again.
        WorkersTest.workManager(context);
        ShadowNotificationManager shadow = shadowOf(context.getSystemService(NotificationManager.class));
        // The track, channel and user are sent as JSON text by push. They share channel id sea and
        // user id 5, so the pushes that refer to them agree with one another.
        JSONObject track = new JSONObject().put("id", 31).put("title", "Tide").put("channel_id", "sea")
                .put("user_id", 5).put("upload_ts", 100).put("url", "a.mp3").put("duration", 60).put("state", 1)
                .put("tags", "calm").put("object_metadata", new JSONObject().put("duration", 60));
        JSONObject channel = new JSONObject().put("id", "sea").put("name", "Sea Songs").put("img_url", "")
                .put("creator", 5).put("language", 1).put("category", 2);
        JSONObject user = new JSONObject().put("id", 5).put("data", new JSONObject().put("first_name", "Ada")
                .put("last_name", "King").put("bio", "").put("picture", ""));

        // Nine pushes, one per type, are all sent before anything is checked.
        push(context, "notification_type", 1, "title", "New channel", "message", "Listen", "channel_id", "sea");
        push(context, "notification_type", 2, "track", track, "channel", channel);
        push(context, "notification_type", 4, "first_name", "Ada", "last_name", "King", "picture", "", "user_id", 5);
        push(context, "notification_type", 5, "track", track, "user", user);
        push(context, "notification_type", 6, "track_id", 31, "channel_id", "sea", "picture", "", "title", "Liked");
        push(context, "notification_type", 7, "track_id", 31, "user_id", 5, "channel_id", "sea", "picture", "",
                "title", "Commented");
        push(context, "notification_type", 8, "station", new JSONObject().put("id", 3).put("name", "Radio One")
                .put("url", "r.mp3").put("img_url", ""), "title", "On air", "message", "Now");
        // The character's image_url points at the BackendServer address read from
        // BackendServer.API_PROPERTY, so the image request is answered locally. The second test
        // covers an empty image_url.
        push(context, "notification_type", 13, "message", new JSONObject().put("id", 1).put("from_user_id", 9)
                .put("to_user_id", 5).put("body", "Hello!").put("time_created", 90), "character",
                new JSONObject().put("id", 9).put("name", "Nova").put("image_url",
                        System.getProperty(BackendServer.API_PROPERTY) + "/notices/"));
        push(context, "notification_type", 12);

        // Only ids 10, 11, 14 and 1001 are polled. The assertions below also read ids 13, 15, 16
        // and 17 directly, so they rely on those having been posted by the time the polled four
        // are.
        waitFor(() -> shadow.getNotification(10) != null && shadow.getNotification(11) != null
                && shadow.getNotification(14) != null && shadow.getNotification(1001) != null);
        assertEquals("New channel", title(shadow, 10));
        assertEquals("Sea Songs", title(shadow, 11));
        assertEquals("Ada King", title(shadow, 14));
        assertTrue(shadow.getNotification(13).extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Ada King"));
        assertEquals("Liked", shadow.getNotification(16).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Commented", title(shadow, 15));
        assertEquals("On air", title(shadow, 17));
        assertTrue(title(shadow, 1001).startsWith("Nova"));
        // The shadow of the content PendingIntent reports whether it was created immutable.
        assertTrue(shadowOf(shadow.getNotification(11).contentIntent).isImmutable());
        // One of the pushes must have started FreeTrialNotificationService. The check searches
        // every service started on the application for it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream().anyMatch(
                i -> new ComponentName(context, FreeTrialNotificationService.class).equals(i.getComponent())));
        // The live station push stored its station.
        AtomicReference<ConfigRecord> station = new AtomicReference<>();
        // The DAO read runs on the database executor, and await returns the station it stored.
        ObnonexDatabase.getDatabaseExecutor().execute(() ->
                station.set(ObnonexDatabase.getInstance(context).getLiveStationDao().getStation(3)));
        assertEquals("Radio One", await(station).getName());

        // Type 3 is sent last and must leave no notification with id 12.
        push(context, "notification_type", 3);
        assertNull(shadow.getNotification(12));
    }

    @Test
    public void aChatMessageWhoseCharacterHasNoImageIsStillShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        ShadowNotificationManager shadow = shadowOf(context.getSystemService(NotificationManager.class));
        push(context, "notification_type", 13, "message", new JSONObject().put("id", 1).put("from_user_id", 9)
                .put("to_user_id", 5).put("body", "Hello!").put("time_created", 90), "character",
                new JSONObject().put("id", 9).put("name", "Nova").put("image_url", ""));
        // Even with an empty image_url, the chat notification must still be posted under id 1001,
        // with the character's name at the start of its title.
        waitFor(() -> shadow.getNotification(1001) != null);
        assertTrue(title(shadow, 1001).startsWith("Nova"));
    }

    @Test
    public void aNewTokenRegistersTheDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The backend store records registered devices. The new token must appear among their
        // values once the service has sent it.
        Store store = BackendServer.start().store;
        // FirebaseMessaging hands a new token to the app's service this way.
        new FcmBroadcastProcessor(context).process(
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        waitFor(() -> store.devices.containsValue("token-1"));
    }
}
