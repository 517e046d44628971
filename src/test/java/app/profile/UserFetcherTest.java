package app.profile;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class UserFetcherTest {
    @Test
    public void anotherUsersProfileIsStoredWithItsCounts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Store store = BackendServer.start().store;
        Store.User alan = store.userFor("google:alan.turing@example.com", "Alan", "Turing");
        store.userFor("google:joan.clarke@example.com", "Joan", "Clarke").followees.add(alan.id);

        UserFetcher.fetchUser(context, alan.id);
        // Room refuses queries on the main thread: read on a worker.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        AtomicReference<User> stored = new AtomicReference<>();
        waitFor(() -> {
            try {
                stored.set(worker.submit(() -> ObnonexDatabase.getInstance(context).getUpsertDao().findById(alan.id)).get());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return stored.get() != null;
        });
        assertEquals("Alan", stored.get().getFirstName());
        // The app keeps followers_count under "friends".
        assertEquals(Integer.valueOf(1), stored.get().getFriends());
    }
}
