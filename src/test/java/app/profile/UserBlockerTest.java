/*
 * Checks that blocking and then unblocking a user through UserBlocker reaches both the test
 * backend and the user row the app keeps in its own database. The test signs one user in, has that
 * user follow another on the backend, then blocks and unblocks, polling the stored row after each
 * call because the app updates it asynchronously. The after-hook empties the process-wide cookie
 * store so this session does not reach later tests.
 */
package app.profile;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class UserBlockerTest {
    /** The cookie store is the process\'s: later tests must not carry this session. */
    @After
    public void signOut() {
        ((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore().removeAll();
    }

    /** The blocking value the app keeps for a user (UserFetcher stores "blocking" as followers), or null. */
    private static Integer blocking(Context context, long userId) {
        try {
            // The Room lookup runs on a fresh single-thread executor and get() blocks until it
            // ends, so the read happens off the test's own thread; any exception, including an
            // interrupted wait, becomes an AssertionError rather than a checked exception the
            // polling lambda could not throw.
            User user = java.util.concurrent.Executors.newSingleThreadExecutor().submit(
                    () -> ObnonexDatabase.getInstance(context).getUpsertDao().findById(userId)).get();
            // A missing row gives null, so a poll made before the app has stored the user keeps
            // waiting instead of failing.
            return user == null ? null : user.getFollowers();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void blockThenUnblockReachesTheBackendAndTheStoredUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        Store.User me = server.store.addUser("Ada", "Lovelace");
        Store.User other = server.store.addUser("Alan", "Turing");
        FollowTest.signIn(context, server, me);
        // The follow is set up on the backend first so that the block can be seen to remove it.
        server.store.follow(me, other.id, true);

        UserBlocker.blockUser(context, other.id);
        // Polls until the stored value reads 1; null (no row yet) or 0 keeps the wait going.
        waitFor(() -> Integer.valueOf(1).equals(blocking(context, other.id)));
        assertTrue(me.blocked.contains(other.id));
        assertFalse("blocking ends the follow", me.followees.contains(other.id));
        assertEquals(Integer.valueOf(1), blocking(context, other.id));

        // The unblock is checked the same way: the backend list loses the id and the stored value
        // turns from 1 to 0.
        UserBlocker.unblockUser(context, other.id);
        waitFor(() -> Integer.valueOf(0).equals(blocking(context, other.id)));
        assertFalse(me.blocked.contains(other.id));
        assertEquals(Integer.valueOf(0), blocking(context, other.id));
    }
}
