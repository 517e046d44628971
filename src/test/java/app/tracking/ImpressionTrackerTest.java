/*
 * Checks that a click recorded by ImpressionTracker is first stored in the local database and that
 * a flush uploads it to the backend and then deletes it. Reads of the stored events go through the
 * database's own executor and block until done, and every step is polled because both the store
 * and the upload happen asynchronously.
 */
package app.tracking;

import static org.junit.Assert.assertTrue;
import static app.feed2.RemoteFeedTest.waitFor;

import android.content.Context;

import app.data.UserEvent;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import standin.BackendServer;
import standin.FeedRoutes;

/** A click is stored, then the flush uploads the stored events and forgets them. */
@RunWith(RobolectricTestRunner.class)
public class ImpressionTrackerTest {
    private static List<UserEvent> stored(Context context) throws Exception {
        // Wrapping the read in a FutureTask and running it on the database executor queues it
        // behind writes already submitted there; get() then blocks for the result.
        FutureTask<List<UserEvent>> read = new FutureTask<>(
                (Callable<List<UserEvent>>) () -> ObnonexDatabase.getInstance(context).getUserEventDao().getAll());
        ObnonexDatabase.getDatabaseExecutor().execute(read);
        return read.get();
    }

    @Test
    public void clickIsStoredThenFlushed() throws Exception {
        BackendServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The event id built here is the key that later finds this click among everything uploaded
        // to the user-event route.
        String eventId = PlacementEvents.buildEventWithCurrentTime(1, "c1", 3, "home_feed", context);
        ImpressionTracker.getInstance(context).recordClick(eventId, 1, "c1", 3, "home_feed");
        waitFor("the stored click", () -> stored(context).size() == 1);

        ImpressionTracker.flushEvents(context);
        // Other tests may upload to the same route, so the body is matched by this event's id
        // rather than taken as the only one.
        waitFor("the upload", () -> FeedRoutes.eventsFor("user-event").stream().anyMatch(e -> e.contains(eventId)));
        String body = FeedRoutes.eventsFor("user-event").stream().filter(e -> e.contains(eventId)).findFirst().get();
        // The uploaded body must carry the placement passed to recordClick and the event type the
        // test expects a click to have.
        assertTrue(body, body.contains("\"placement\":1") && body.contains("\"event_type\":2"));
        waitFor("the uploaded events to be forgotten", () -> stored(context).isEmpty());
    }
}
