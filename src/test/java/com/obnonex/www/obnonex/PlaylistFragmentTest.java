/*
 * Tests the playlist card, using a fragment hosted in a bare FragmentActivity. The playlist table
 * is reset to a single row each time, so the first card is the one under test. One test checks
 * that tapping the cover of a channel-track row starts the channel screen and leaves the stored
 * track, with its duration, as the playlist's row. The other walks the like button through a
 * signed-out tap, a like and an unlike, checking the backend store's reaction and likes count
 * after each step. The helpers force a layout, because RecyclerView children exist only after
 * measure and layout.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.data.ObnonexContract;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profile.FollowTest;
import app.profile.UserProfile;
import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class PlaylistFragmentTest {
    /**
     * Returns the first laid-out card, or null while the adapter has bound no rows, so it can be
     * polled in a wait.
     */
    private static View card(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    /**
     * False while no card exists; otherwise true only when the given child view is `VISIBLE`, not
     * `INVISIBLE` or `GONE`.
     */
    private static boolean shows(RecyclerView list, int id) {
        View card = card(list);
        return card != null && card.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The playlist holds just this row, and the fragment shows it in an activity of its own. */
    private static PlaylistFragment showPlaylistOf(Application app, ContentValues row) {
        // A delete with no selection clears every playlist row, so rows left by earlier inserts
        // cannot come before this one.
        app.getContentResolver().delete(ObnonexContract.Playlist.CONTENT_URI, null, null);
        app.getContentResolver().insert(ObnonexContract.Playlist.CONTENT_URI, row);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlaylistFragment fragment = new PlaylistFragment();
        // `commitNow` attaches the fragment synchronously, so `getView()` is non-null once this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The cover opens the card's channel-track link: the stored track plays with its duration. */
    @Test
    public void theCoverOpensItsChannelTrackLinkAndPlaysIt() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ContentValues c = new ContentValues();
        // Channel "c9" is the channel that the track row below refers to.
        c.put("channel_id", "c9"); c.put("name", "Night Stories"); c.put("img_url", ""); c.put("creator", 7);
        c.put("time_created", System.currentTimeMillis());
        app.getContentResolver().insert(ObnonexContract.Channel.CONTENT_URI, c);
        ContentValues t = new ContentValues();
        t.put("track_id", 4242); t.put("title", "Tide"); t.put("upload_ts", 0); t.put("url", "http://127.0.0.1/track/4242.mp3");
        // The metadata carries the duration of 60000 ms that is later read back from the playlist.
        t.put("channel_id", "c9"); t.put("object_metadata", "{\"duration\":60000}"); t.put("type", 2); t.put("time_created", System.currentTimeMillis());
        app.getContentResolver().insert(ObnonexContract.Track.CONTENT_URI, t);
        ContentValues v = new ContentValues();
        v.put("track_id", 4242); v.put("title", "Tide"); v.put("state", 0); v.put("type", 2); v.put("duration", 60000);
        // The link ends in the track id 4242 and names a channel track. The row's own url is left
        // empty.
        v.put("parent_intent", "obnonex://channel_track/tide-4242"); v.put("parent_entity_name", "Night Stories"); v.put("url", "");
        RecyclerView list = showPlaylistOf(app, v).getView().findViewById(R.id.playlist_recycler_view);
        Wait.until("the card", () -> card(list) != null && "Tide".contentEquals(((TextView) card(list).findViewById(R.id.title)).getText()));
        card(list).findViewById(R.id.track_image).performClick();
        // The started activity is read from the application's shadow, not from the hosting
        // activity's.
        assertEquals(ChannelActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After the tap, the playlist's first row must be track 4242 with a duration of 60000,
        // matching the Track table entry.
        android.database.Cursor queued = app.getContentResolver().query(ObnonexContract.Playlist.CONTENT_URI,
                new String[]{"track_id", "duration"}, null, null, null);
        assertEquals(true, queued.moveToFirst());
        assertEquals(4242, queued.getInt(0));
        assertEquals(60000, queued.getInt(1));
        queued.close();
    }

    @Test
    public void likeAsksToSignInThenLikesAndUnlikesTheTrack() throws Exception {
        BackendServer server = BackendServer.start();
        JSONObject track = server.store.addTrack("c1", "Tide", 7);
        Store.User me = server.store.addUser("Ada", "Lovelace");
        int id = track.getInt("id");
        Application app = RuntimeEnvironment.getApplication();
        // Logging out first makes the first like tap a signed-out one.
        UserProfile.logout(app);
        ContentValues v = new ContentValues();
        v.put("track_id", id); v.put("title", "Tide"); v.put("state", 0); v.put("type", 2);
        // reaction_type 0 is the starting value, under which the card is expected to show the like
        // button.
        v.put("reaction_type", 0); v.put("duration", 60000); v.put("parent_intent", "");
        v.put("parent_entity_name", "Night Stories"); v.put("url", track.getString("url"));
        PlaylistFragment fragment = showPlaylistOf(app, v);
        FragmentActivity activity = fragment.requireActivity();
        RecyclerView list = fragment.getView().findViewById(R.id.playlist_recycler_view);
        Wait.until("the card", () -> shows(list, R.id.like));
        assertEquals("Tide", ((TextView) card(list).findViewById(R.id.title)).getText().toString());

        card(list).findViewById(R.id.like).performClick();
        Wait.until("sign-in dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("AUTH_TAG") != null);
        // The signed-out tap opens the sign-in dialog and must leave the server's reaction for
        // this user at 0.
        assertEquals(0, server.store.trackFor(track, me).getInt("reaction_type"));

        FollowTest.signIn(app, server, me);
        card(list).findViewById(R.id.like).performClick();
        Wait.until("unlike shown", () -> shows(list, R.id.unlike) && !shows(list, R.id.like));
        // After the signed-in like, the store shows reaction 1 and a likes count of 1. The unlike
        // below returns the count to 0.
        assertEquals(1, server.store.trackFor(track, me).getInt("reaction_type"));
        assertEquals(1, server.store.trackFor(track, me).getInt("likes_count"));

        card(list).findViewById(R.id.unlike).performClick();
        Wait.until("like shown again", () -> shows(list, R.id.like) && !shows(list, R.id.unlike));
        assertEquals(0, server.store.trackFor(track, me).getInt("likes_count"));
        // Signs out so that later tests start signed out.
        new FollowTest().signOut();
    }
}
