package app.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.obnonex.www.obnonex.util.LoadState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** The page-load state the feeds show: one request per type at a time, failures kept for a retry. */
@RunWith(RobolectricTestRunner.class)
public class PagingRequestHelperTest {
    @Test
    public void failedPageIsReportedAndRetried() {
        RequestHelper helper = new RequestHelper(Runnable::run);
        LiveData<LoadState> state = LoadState.toLiveData(helper);
        state.observeForever(s -> { });
        AtomicReference<PagingRequestHelper.Request.Callback> pending = new AtomicReference<>();

        assertTrue(helper.runIfIdle(PagingRequestHelper.RequestType.AFTER, pending::set));
        ShadowLooper.idleMainLooper();
        assertEquals(LoadState.LOADING, state.getValue());
        // A second page request while one runs is dropped.
        assertFalse(helper.runIfIdle(PagingRequestHelper.RequestType.AFTER, cb -> cb.onSuccess()));

        pending.get().onFailure(new RuntimeException("offline"));
        ShadowLooper.idleMainLooper();
        assertEquals(LoadState.StateKind.FAILED, state.getValue().getKind());

        // The retry runs the failed request again, which succeeds this time.
        assertTrue(helper.retryFailed());
        pending.get().onSuccess();
        ShadowLooper.idleMainLooper();
        assertEquals(LoadState.LOADED, state.getValue());
        assertFalse(helper.retryFailed());
    }
}
