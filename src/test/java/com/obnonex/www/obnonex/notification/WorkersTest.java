/*
 * Runs the app's workers directly, without scheduling them, and checks what each one sends to the
 * BackendServer feed, posts as a notification, or stores. params builds the WorkerParameters a
 * worker needs, and workManager installs a WorkManager delegate that other test classes also call.
 * run invokes doWork on a separate thread and waits for its result. The delegate is static, so it
 * is reset after every test.
 */
package com.obnonex.www.obnonex.notification;

import static com.obnonex.www.obnonex.util.NetworkClientTest.await;
import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.util.DeepLinkPrefs;
import com.obnonex.www.obnonex.util.GoogleAdsDeepLinkWorker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;
import standin.FeedRoutes;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    /** The parameters WorkManager hands a worker it runs. */
    public static WorkerParameters params(Data input) {
        // A direct executor runs each task on the thread that submits it, so work scheduled
        // through these parameters runs inside that call.
        Executor direct = Runnable::run;
        // Each call gets a new random id, no tags, default runtime extras, and a run attempt count
        // and generation of 0.
        return new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, direct, new WorkManagerTaskExecutor(direct),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
    }

    /** A WorkManager of this test's app that runs its work (under Robolectric the app's own one sees no default process). */
    public static WorkManager workManager(Context context) {
        // A single-thread executor runs the work, and the default process name is set to this
        // app's package.
        Configuration config = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor())
                .setDefaultProcessName(context.getPackageName()).build();
        // setDelegate makes WorkManager.getInstance return this instance until it is set back to
        // null.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config,
                new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), true));
        return WorkManager.getInstance(context);
    }

    /** Later tests get the app's own WorkManager back. */
    @After
    public void dropWorkManager() {
        WorkManagerImpl.setDelegate(null);
    }

    /** Runs the worker off the main thread (its requests answer on the main looper). */
    public static ListenableWorker.Result run(ListenableWorker worker) throws Exception {
        AtomicReference<ListenableWorker.Result> result = new AtomicReference<>();
        // The cast fails for any ListenableWorker that is not an androidx.work.Worker.
        new Thread(() -> result.set(((androidx.work.Worker) worker).doWork())).start();
        return await(result);
    }

    @Test
    public void theDeepLinkWorkerWaitsForTheLinkThenReportsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        workManager(context);
        GoogleAdsDeepLinkWorker worker = new GoogleAdsDeepLinkWorker(context, params(Data.EMPTY));
        // The first run has no stored deep link and calls doWork on the test thread. It still
        // succeeds, and it must leave exactly one work entry tagged with the worker's class name.
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        List<WorkInfo> retries = WorkManager.getInstance(context)
                .getWorkInfosByTag(GoogleAdsDeepLinkWorker.class.getName()).get();
        assertEquals(1, retries.size());

        // The second run has a stored link and gets time_sec 1 as its input. It must send an
        // app-event whose text contains deferred_deep_link and the link's watch path.
        context.getSharedPreferences(DeepLinkPrefs.prefsName, 0).edit().putString("deeplink", "obnonex://watch/7").apply();
        Data second = new Data.Builder().putInt("time_sec", 1).build();
        new GoogleAdsDeepLinkWorker(context, params(second)).doWork();
        waitFor(() -> FeedRoutes.eventsFor("app-event").stream().anyMatch(e -> e.contains("deferred_deep_link")));
        assertTrue(FeedRoutes.eventsFor("app-event").stream().anyMatch(e -> e.contains("deferred_deep_link") && e.contains("watch")));
    }

    @Test
    public void theAppEventWorkerPostsTheDailyEvent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        int before = FeedRoutes.eventsFor("app-event").size();
        // The input's event 6 is what the check below looks for among the newly posted events.
        Data input = new Data.Builder().putInt("type", 4).putInt("event", 6).build();
        assertEquals(ListenableWorker.Result.success(), run(new AppEventWorker(context, params(input))));
        // The app's start sends its own event too, so the daily one is looked for among the new ones.
        assertTrue(FeedRoutes.eventsFor("app-event").stream().skip(before).anyMatch(e -> e.contains("\"event\":6")));
    }

    @Test
    public void theUserTrackWorkerStoresTheTrackAndPostsItsNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        int before = FeedRoutes.eventsFor("notification-event").size();
        // Track 77 and user 5 are passed as JSON strings under the track and user keys.
        Data input = new Data.Builder().putString("track", new JSONObject().put("id", 77).put("title", "Night Song")
                .put("user_id", 5).put("upload_ts", 1).put("url", "n.mp3").put("duration", 60).put("state", 0)
                .put("tags", "").toString()).putString("user", new JSONObject().put("id", 5).put("data",
                new JSONObject().put("first_name", "Ada").put("last_name", "King").put("bio", "").put("picture", ""))
                .toString()).build();
        // run waits for doWork to return, so the notification and the stored track are checked at
        // once. Only the notification-event, which shows up later, is polled.
        assertEquals(ListenableWorker.Result.success(), run(new UserTrackNotificationWorker(context, params(input))));
        Notification n = Shadows.shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification(UserTrackNotification.NOTIFICATION_ID);
        // The title must be the user's first and last name, and the text the track title.
        assertEquals("Ada King", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Night Song", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Reading the track back through the content provider shows that the worker stored it as
        // well as displaying it.
        try (Cursor c = context.getContentResolver().query(ObnonexContract.Track.CONTENT_URI,
                new String[]{"title"}, "track_id = 77", null, null)) {
            assertTrue(c.moveToFirst() && c.getString(0).equals("Night Song"));
        }
        waitFor(() -> FeedRoutes.eventsFor("notification-event").stream().skip(before).anyMatch(e -> e.contains("\"type\":5")));
    }

    @Test
    public void theLoggerWorkerPostsTheEventWithTheTimeItHappened() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        // The timestamp 1234 must reach the event unchanged, which shows the worker sends the time
        // from its input rather than the time it ran.
        Data input = new Data.Builder().putInt("notification_type", 6).putInt("event", 2)
                .putLong("timestamp", 1234L).putString("track_id", "31").build();
        assertEquals(ListenableWorker.Result.success(), run(new NotificationLoggerWorker(context, params(input))));
        waitFor(() -> FeedRoutes.eventsFor("notification-event").stream().anyMatch(e ->
                e.contains("\"type\":6") && e.contains("\"timestamp\":1234") && e.contains("track_id")));
    }
}
