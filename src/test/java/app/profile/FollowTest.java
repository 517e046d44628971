package app.profile;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obnonex.www.obnonex.util.NetworkClient;
import com.obnonex.www.obnonex.util.NetworkQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AccountRoutes;
import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    /** The cookie store is the process\'s: later tests must not carry this session. */
    @After
    public void signOut() {
        ((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore().removeAll();
    }

    /**
     * Signs the app in as user: the backend opens a session, the app's cookie store holds it (both
     * request queues share it) and the app saves the user as signed in.
     */
    public static Store.User signIn(Context context, BackendServer server, Store.User user) throws Exception {
        NetworkClient.getInstance(context);
        NetworkQueue.getInstance(context);
        // A session left by an earlier test would be sent first.
        new FollowTest().signOut();
        CookieHandler.getDefault().put(new URI(server.url() + "/"), Collections.singletonMap("Set-Cookie",
                Collections.singletonList(AccountRoutes.SESSION_COOKIE + "=" + server.store.openSession(user) + "; Path=/")));
        UserProfile.saveUser(context, user.id, "", user.firstName, user.lastName, "", "");
        return user;
    }

    /** Signs a new user of the backend stand-in in, as above. */
    public static Store.User signIn(String firstName, String lastName) throws Exception {
        BackendServer server = BackendServer.start();
        return signIn(RuntimeEnvironment.getApplication(), server, server.store.addUser(firstName, lastName));
    }

    /** Records the callbacks as "state id status", "followed id status" and "error". */
    static class Recorder implements FollowManager.FollowCallback {
        final List<String> calls = new CopyOnWriteArrayList<>();

        public void onFollowed(long id, int status) { calls.add("followed " + id + " " + status); }
        public void onStateChanged(long id, int status) { calls.add("state " + id + " " + status); }
        public void onError() { calls.add("error"); }
    }

    @Test
    public void aRefusedFollowReportsAnErrorAndRestoresTheState() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        Store.User other = server.store.addUser("Alan", "Turing");
        NetworkClient.getInstance(context);
        signOut();

        Recorder recorder = new Recorder();
        FollowManager.followUser(context, other.id, recorder);
        waitFor(() -> recorder.calls.size() == 3);
        assertEquals(List.of("state " + other.id + " -2", "error", "state " + other.id + " 0"), recorder.calls);
    }
}
