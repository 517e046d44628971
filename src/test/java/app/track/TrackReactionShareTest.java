/*
 * Checks reactions and shares end to end against the test backend. Each reaction is sent by
 * signing a given user in and calling ReactionApi, then reading the like count from the JSON the
 * backend answers with; the sequence shows that likes are kept per user and counted across users.
 * The share goes through ShareTrackRequest and is checked on the backend's own track object. The
 * after-hook clears the shared cookie store.
 */
package app.track;

import static com.obnonex.www.obnonex.util.NetworkClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import app.profile.FollowTest;
import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class TrackReactionShareTest {

    @After
    public void signOut() {
        new FollowTest().signOut();
    }

    /** As user, reacts to the track; answers the like count the backend sends back. */
    private static int react(BackendServer server, Store.User user, int id, int type) throws Exception {
        // Signing in replaces the session cookie, so each call to react acts as the user passed
        // in, not as whoever signed in last.
        FollowTest.signIn(RuntimeEnvironment.getApplication(), server, user);
        AtomicReference<Object> answer = new AtomicReference<>();
        ReactionApi.sendReaction(RuntimeEnvironment.getApplication(), id, type, answer::set, e -> fail(e.toString()));
        // await blocks until the success callback has stored the answer; the error callback fails
        // the test at once.
        return ((JSONObject) await(answer)).getInt("likes_count");
    }

    /** Each user's like is their own and the likes are counted from them; a share is counted too. */
    @Test
    public void likesAreEachUsersOwnAndCountedAndAShareIsCounted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        JSONObject track = server.store.addTrack("c1", "Liked", 7);
        int id = track.getInt("id");
        Store.User ann = server.store.addUser("Ann", "Liker");
        Store.User ben = server.store.addUser("Ben", "Liker");

        // Ann likes (1), Ben likes (2), then Ben sends type 0 and the count drops back to 1,
        // because only Ann's like remains.
        assertEquals(1, react(server, ann, id, 1));
        assertEquals(2, react(server, ben, id, 1));
        assertEquals(1, react(server, ben, id, 0));
        // trackFor gives the track as one user sees it, so Ann still reads reaction 1 while Ben
        // reads 0.
        assertEquals(1, server.store.trackFor(track, ann).getInt("reaction_type"));
        assertEquals(0, server.store.trackFor(track, ben).getInt("reaction_type"));

        AtomicReference<Object> shared = new AtomicReference<>();
        ShareTrackRequest.shareTrack(context, "Liked", id, shared::set, e -> fail(e.toString()));
        await(shared);
        // track is the backend's own object, so the share count written by the backend is visible
        // here without a fetch.
        assertEquals(1, track.getInt("shares_count"));
    }
}
