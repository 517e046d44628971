package app.feed2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.obnonex.www.obnonex.Wait;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.LoadState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import standin.BackendServer;
import standin.FeedRoutes;

/** The home feed's pages come from the backend into the feed table; a failing answer. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFeedTest {
    private Context context;
    private RemoteFeedBoundaryCallback feed;
    private LiveData<LoadState> pages;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        FeedRoutes.homeFeedStatus = 200;
        context = RuntimeEnvironment.getApplication();
        feed = new RemoteFeedBoundaryCallback(context, Executors.newSingleThreadExecutor());
        pages = feed.getPagedList();
        pages.observeForever(state -> { });
        // The database outlives a test in this runner, so each starts from an empty feed table.
        FutureTask<Void> clear = new FutureTask<>(() ->
                ObnonexDatabase.getInstance(context).getFeedUserTrackDao().deleteAll(), null);
        ObnonexDatabase.getDatabaseExecutor().execute(clear);
        clear.get();
    }

    @After
    public void restore() {
        FeedRoutes.homeFeedStatus = 200;
    }

    private int stored() throws Exception {
        FutureTask<Integer> count = new FutureTask<>((Callable<Integer>) () ->
                ObnonexDatabase.getInstance(context).getFeedUserTrackDao().getCount());
        ObnonexDatabase.getDatabaseExecutor().execute(count);
        return count.get();
    }

    /** The track ids of the stored feed rows, in feed order. */
    private List<Integer> trackRows() throws Exception {
        FutureTask<List<Integer>> rows = new FutureTask<>(() -> {
            List<Integer> ids = new ArrayList<>();
            try (Cursor c = ObnonexDatabase.getInstance(context).getOpenHelper().getReadableDatabase()
                    .query("SELECT metadata_track_id FROM home_feed WHERE view_type IN (1, 12) ORDER BY _id")) {
                while (c.moveToNext()) ids.add(c.getInt(0));
            }
            return ids;
        });
        ObnonexDatabase.getDatabaseExecutor().execute(rows);
        return rows.get();
    }

    /** Wait.until for a condition that may throw. Also used by ImpressionTrackerTest. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        Wait.until(what, () -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The rows are the store's tracks, newest first; the next pages follow on from the stored count. */
    @Test
    public void theFeedIsTheStoresTracksNewestFirstPageByPage() throws Exception {
        BackendServer server = BackendServer.start();
        for (int i = 0; i < 20; i++) {
            server.store.addTrack("c2", "Fresh " + i, 8);
        }
        int newest = server.store.addTrack("c2", "Freshest", 8).getInt("id");
        feed.onZeroItemsLoaded();
        waitFor("the first page", () -> pages.getValue() == LoadState.LOADED && stored() == 20);
        assertEquals(newest, (int) trackRows().get(0));

        // Until the oldest track (the first seeded one) is in.
        for (int n = 0; n < 5 && !trackRows().contains(100); n++) {
            int before = stored();
            feed.onItemAtEnd(null);
            waitFor("the next page", () -> stored() > before);
        }
        assertTrue(trackRows().contains(100));
        assertEquals(trackRows().size(), new HashSet<>(trackRows()).size());

        feed.loadInitialAsync();
        waitFor("the refreshed first page", () -> stored() == 20 && feed.getLoadState().getValue() == LoadState.LOADED);

        // A refresh whose answer can't be read keeps the stored rows and reports the failure.
        org.json.JSONObject untagged = server.store.addTrack("c2", "Untagged", 8);
        untagged.remove("tags");
        try {
            feed.loadInitialAsync();
            waitFor("the failed refresh", () -> ((LoadState) feed.getLoadState().getValue()).getKind() == LoadState.StateKind.FAILED);
            assertEquals(20, stored());
        } finally {
            // The backend outlives the test.
            untagged.put("tags", new org.json.JSONArray());
        }
    }

    /**
     * Paging's empty-feed call from a load that ran while the first page was being saved reaches the
     * main thread after the save: the first page is still asked once.
     */
    @Test
    public void aLateEmptyFeedCallDoesNotAskTheFirstPageAgain() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        Runnable holding = () -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        };
        ThreadPoolExecutor database = (ThreadPoolExecutor) ObnonexDatabase.getDatabaseExecutor();
        database.execute(holding);
        database.execute(holding);
        try {
            feed.onZeroItemsLoaded();
            waitFor("the page waiting to be saved", () -> database.getQueue().stream().anyMatch(task -> task != holding));
            new Handler(Looper.getMainLooper()).post(feed::onZeroItemsLoaded);
        } finally {
            hold.countDown();
        }
        // The main looper stays still until the page is in.
        while (stored() == 0) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        waitFor("the page loaded", () -> pages.getValue() == LoadState.LOADED);
        assertEquals(trackRows().size(), new HashSet<>(trackRows()).size());
    }

    @Test
    public void failedPageIsRetried() throws Exception {
        FeedRoutes.homeFeedStatus = 500;
        feed.onZeroItemsLoaded();
        waitFor("the failure", () -> pages.getValue() != null
                && pages.getValue().getKind() == LoadState.StateKind.FAILED);
        assertEquals(0, stored());

        FeedRoutes.homeFeedStatus = 200;
        feed.cancelLoad();
        waitFor("the retried page", () -> pages.getValue() == LoadState.LOADED && stored() > 0);
    }
}
