package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import org.json.JSONObject;

import standin.BackendServer;
import standin.Store;

import app.profile.FollowTest;

/** The older feed screen: its rows come from the backend's feed/v1, a swipe reloads them, a row plays. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {
    private AppCompatActivity host;
    private RecyclerView feed;
    private BackendServer server;
    /** The newest track of the store, so the first of the feed. */
    private JSONObject social;

    @Before
    public void showTheFeed() throws Exception {
        server = BackendServer.start();
        social = server.store.addTrack("c1", "A social track", 7);
        // The database outlives a test: start from an empty feed table, as a first start does.
        Thread clear = new Thread(() -> ObnonexDatabase.getInstance(RuntimeEnvironment.getApplication()).feedDao().delete());
        clear.start();
        clear.join();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FeedFragment()).commitNow();
        feed = host.findViewById(R.id.feed);
    }

    /** A tapped row queues its tracks in the playlist table, which outlives the test. */
    @After
    public void clearThePlaylist() {
        new FollowTest().signOut();
        RuntimeEnvironment.getApplication().getContentResolver().delete(ObnonexContract.Playlist.CONTENT_URI, null, null);
    }

    /** The adapter position of the feed row with this title, or -1 (two section rows come first). */
    private int rowOf(String title) {
        for (int i = 2; i < feed.getChildCount(); i++) {
            TextView text = feed.getChildAt(i).findViewById(R.id.title);
            if (text != null && text.getText().toString().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    private void waitForRow(String title) {
        Wait.until(title, () -> {
            feed.measure(0, 0);
            feed.layout(0, 0, 1080, 20000);
            return rowOf(title) >= 0;
        });
    }

    @Test
    public void aSwipeReloadsTheFeed() throws Exception {
        waitForRow("A social track");
        server.store.addTrack("c2", "A newer track", 8);
        SwipeRefreshLayout swipe = host.findViewById(R.id.swiperefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitForRow("A newer track");
    }

    @Test
    public void tappingARowPlaysItsTrack() throws Exception {
        waitForRow("A social track");
        TextView name = feed.getChildAt(rowOf("A social track")).findViewById(R.id.name);
        assertEquals("Night Stories", name.getText().toString());
        feed.getChildAt(rowOf("A social track")).findViewById(R.id.play_track_layout).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.obnonex.www.obnonex.load", started.getAction());
        assertEquals(social.getInt("id"), started.getIntExtra("track_id", 0));
    }

    /** The button of the row with this title, once the row shows it. */
    private View shown(String title, int button) {
        Wait.until(title + " " + feed.getResources().getResourceEntryName(button), () -> {
            feed.measure(0, 0);
            feed.layout(0, 0, 1080, 20000);
            return rowOf(title) >= 0 && feed.getChildAt(rowOf(title)).findViewById(button).getVisibility() == View.VISIBLE;
        });
        return feed.getChildAt(rowOf(title)).findViewById(button);
    }

    /** Signed in: like and subscribe on a channel's row, follow on a user's row; each reaches the backend. */
    @Test
    public void likeSubscribeAndFollowChangeTheRows() throws Exception {
        Store.User me = server.store.addUser("Ada", "Reader");
        Store.User author = server.store.addUser("Sam", "Author");
        JSONObject channelTrack = server.store.addTrack("c1", "A channel track", 7);
        server.store.addTrack(null, "A user track", author.id);
        FollowTest.signIn(host, server, me); // the saved id reloads the feed

        shown("A channel track", R.id.like).performClick();
        shown("A channel track", R.id.unlike);
        assertEquals(1, server.store.trackFor(channelTrack, me).getInt("reaction_type"));
        shown("A channel track", R.id.subscribe).performClick();
        shown("A channel track", R.id.subscribed);
        assertTrue(server.store.subscriptions.get(me.id).contains("c1"));
        shown("A user track", R.id.follow).performClick();
        shown("A user track", R.id.following);
        assertTrue(me.followees.contains(author.id));
    }
}
