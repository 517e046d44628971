package com.obnonex.www.obnonex.repository;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.obnonex.www.obnonex.data.FeedEntity;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.profile.CurrentUserSyncTest;
import standin.BackendServer;
import standin.ChannelRoutes;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class FeedRepositoryTest {
    @After
    public void signOut() {
        ((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore().removeAll();
    }

    private static int column(Context context, String column) {
        try (Cursor c = ObnonexDatabase.getInstance(context).getOpenHelper().getReadableDatabase()
                .query("SELECT " + column + " FROM feed WHERE track_id = ?", new Object[]{trackId})) {
            return c.moveToFirst() ? c.getInt(0) : Integer.MIN_VALUE;
        }
    }

    private static int trackId;

    /** Each action shows at once in the feed row, then settles on the backend's answer. */
    @Test
    public void likeFollowAndSubscribeUpdateTheFeedRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CurrentUserSyncTest.signInOnBackend(context, "feed.reader@example.com");
        BackendServer backend = BackendServer.start();
        Store.User author = backend.store.addUser("Sam", "Author");
        for (JSONObject track : ChannelRoutes.tracks.values()) {
            if (track.getString("channel_id").equals("c1")) trackId = track.getInt("id");
        }

        FeedEntity row = new FeedEntity();
        row.setTrackId(trackId);
        row.setAudioUrl("https://cdn.audiostream.example/901.mp3");
        row.setParentEntityName("Old feed");
        row.setChannelId("c1");
        row.setUserId(author.id);
        row.setSubscribed(0);
        row.setFollowing(0);
        row.setLikesCount(4);
        Thread insert = new Thread(() -> ObnonexDatabase.getInstance(context).feedDao()
                .insert(Collections.singletonList(row)));
        insert.start();
        insert.join();

        FeedRepository repository = new FeedRepository(context);
        repository.like(trackId);
        waitFor(() -> column(context, "reaction_type") == 1);
        assertEquals(1, column(context, "reaction_type"));

        repository.follow(author.id);
        waitFor(() -> column(context, "following") == -3);
        assertEquals(-3, column(context, "following"));

        repository.subscribe("c1");
        waitFor(() -> column(context, "subscribed") == -3);
        assertEquals(-3, column(context, "subscribed"));

        repository.unsubscribe("c1");
        waitFor(() -> column(context, "subscribed") == 0);
        assertEquals(0, column(context, "subscribed"));
        repository.unlike(trackId);
        waitFor(() -> column(context, "reaction_type") == 0);
        assertEquals(0, column(context, "reaction_type"));
    }
}
