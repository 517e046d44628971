/*
 * Drives ChannelSubscriptions.subscribe and unsubscribe against the in-process backend. It checks
 * the exact order of callback calls, recorded as strings by Calls, along with the backend's
 * subscription store. Signed in, each request gives a pending call followed by a changed call.
 * Signed out, the request gives pending, then finished, then pending again with action 0.
 */
package app.channels;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.profile.FollowTest;
import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ChannelSubscriptionsTest {

    /** Records the callback calls as "pending c1 -2", "changed c1 1", "finished". */
    static class Calls implements ChannelSubscriptions.SubscriptionCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onPending(String channelId, int action) {
            calls.add("pending " + channelId + " " + action);
        }

        @Override
        public void onRequestFinished() {
            calls.add("finished");
        }

        @Override
        public void onSubscriptionChanged(String channelId, int action) {
            calls.add("changed " + channelId + " " + action);
        }
    }

    @After
    public void signOut() {
        new FollowTest().signOut();
    }

    @Test
    public void subscribeThenUnsubscribe() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        Store.User me = FollowTest.signIn("Sue", "Scriber");
        Calls calls = new Calls();
        ChannelSubscriptions.subscribe(context, "c2", calls);
        // Two recorded calls, pending and changed, show that the subscribe request has completed.
        waitFor(() -> calls.calls.size() == 2);
        // Subscribing reports pending with action -2, and the confirmed change reports 1.
        assertEquals(List.of("pending c2 -2", "changed c2 1"), calls.calls);
        assertTrue(server.store.subscriptions.get(me.id).contains("c2"));

        ChannelSubscriptions.unsubscribe(context, "c2", calls);
        // The same Calls object is reused, so the unsubscribe's calls are the third and fourth
        // entries.
        waitFor(() -> calls.calls.size() == 4);
        // Unsubscribing reports pending with -1 and then the change with 0.
        assertEquals(List.of("pending c2 -1", "changed c2 0"), calls.calls.subList(2, 4));
        assertTrue(!server.store.subscriptions.get(me.id).contains("c2"));
    }

    /** Signed out, the backend refuses the subscription (it would otherwise be some other user's). */
    @Test
    public void aSignedOutSubscribeIsRefusedAndRollsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        // The @After method is called directly so that no session from an earlier test is still
        // signed in.
        signOut();
        Calls calls = new Calls();
        ChannelSubscriptions.subscribe(context, "c2", calls);
        waitFor(() -> calls.calls.size() == 3);
        // No changed call is made; the refused request ends with finished and then pending with 0,
        // the same action that a completed unsubscribe reports.
        assertEquals(List.of("pending c2 -2", "finished", "pending c2 0"), calls.calls);
    }
}
