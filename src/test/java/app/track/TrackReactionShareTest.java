package app.track;

import static com.obnonex.www.obnonex.util.NetworkClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;
import standin.ChannelRoutes;

@RunWith(RobolectricTestRunner.class)
public class TrackReactionShareTest {

    @Test
    public void aLikeAndAShareAreCountedOnTheTrack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        JSONObject track = ChannelRoutes.addTrack("c1", "Liked", 7);
        int id = track.getInt("id");

        AtomicReference<Object> liked = new AtomicReference<>();
        ReactionApi.sendReaction(context, id, 1, liked::set, e -> fail(e.toString()));
        await(liked);
        assertEquals(1, track.getInt("likes_count"));
        assertEquals(1, track.getInt("reaction_type"));

        AtomicReference<Object> shared = new AtomicReference<>();
        ShareTrackRequest.shareTrack(context, "Liked", id, shared::set, e -> fail(e.toString()));
        await(shared);
        assertEquals(1, track.getInt("shares_count"));
    }
}
