package app.feed2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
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

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import standin.BackendServer;
import standin.FeedRoutes;

/** The home feed's pages come from the backend into the feed table; empty and failing answers. */
@RunWith(RobolectricTestRunner.class)
public class RemoteFeedTest {
    private Context context;
    private RemoteFeedBoundaryCallback feed;
    private LiveData<LoadState> pages;

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        FeedRoutes.seed();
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
        FeedRoutes.seed();
        FeedRoutes.homeFeedStatus = 200;
    }

    private int stored() throws Exception {
        FutureTask<Integer> count = new FutureTask<>((Callable<Integer>) () ->
                ObnonexDatabase.getInstance(context).getFeedUserTrackDao().getCount());
        ObnonexDatabase.getDatabaseExecutor().execute(count);
        return count.get();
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

    @Test
    public void firstPageIsStoredAndRefreshReplacesIt() throws Exception {
        feed.onZeroItemsLoaded();
        waitFor("the first page", () -> pages.getValue() == LoadState.LOADED && stored() == 5);

        FeedRoutes.homeFeed.clear();
        FeedRoutes.homeFeed.add(FeedRoutes.trackRow(103, "Fresh", "c3"));
        feed.loadInitialAsync();
        waitFor("the refreshed page", () -> stored() == 1 && feed.getLoadState().getValue() == LoadState.LOADED);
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
        while (stored() < 5) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        waitFor("the page loaded", () -> pages.getValue() == LoadState.LOADED);
        assertEquals(5, stored());
    }

    @Test
    public void emptyAnswerStoresNothing() throws Exception {
        FeedRoutes.homeFeed.clear();
        feed.onZeroItemsLoaded();
        waitFor("the answer", () -> pages.getValue() == LoadState.LOADED);
        assertEquals(0, stored());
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
        waitFor("the retried page", () -> pages.getValue() == LoadState.LOADED && stored() == 5);
    }
}
