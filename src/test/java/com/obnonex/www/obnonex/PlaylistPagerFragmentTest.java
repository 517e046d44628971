/*
 * Drives the pager fragment over a two-row playlist, with user 7 saved as signed in. The rows are
 * "Morning" (state 0, type 2) and "Evening" (state 1, type 1). The test first checks that the
 * pager opens on the Evening page. On the Morning page it checks the formatted duration, that play
 * starts the service with the load action and track id, that comment opens the comments screen
 * with the track and owner, and that share shows a dialog and logs a share event. On the Evening
 * page comment is hidden, and share sends a text link ending in a live-track path, also logged as
 * an event.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.player.MediaPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.profile.UserProfile;
import standin.BackendServer;
import standin.FeedRoutes;

@RunWith(RobolectricTestRunner.class)
public class PlaylistPagerFragmentTest {
    /**
     * Builds the url and parent_intent from the id and title. Every row lasts 185000 ms, which is
     * 185 s, or 3 min 5 s, shown as "3:05".
     */
    private static ContentValues row(int id, String title, int state, int type) {
        ContentValues v = new ContentValues();
        v.put("track_id", id); v.put("title", title); v.put("url", "http://127.0.0.1/track/" + id + ".mp3");
        v.put("duration", 185000); v.put("parent_entity_name", "Calm"); v.put("state", state); v.put("type", type);
        v.put("parent_intent", "obnonex://channel/c1/" + title.toLowerCase());
        return v;
    }

    /**
     * Measures and lays out the pager so its page views exist, then returns the one whose title
     * matches, or null until it is built. With two pages, both stay within ViewPager's default
     * offscreen limit of one.
     */
    private static View page(ViewPager pager, String title) {
        pager.measure(0, 0);
        pager.layout(0, 0, 1000, 2000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (title.contentEquals(((TextView) p.findViewById(R.id.title)).getText())) return p;
        }
        return null;
    }

    /**
     * Searches recorded "track-event" bodies for one with this track_id followed by a comma or
     * closing brace, so 501 does not match 5010, and with type 16.
     */
    private static boolean shareEvent(int trackId) {
        return FeedRoutes.eventsFor("track-event").stream().anyMatch(e ->
                e.matches(".*\"track_id\":" + trackId + "[,}].*") && e.contains("\"type\":16"));
    }

    @Test
    public void thePagesShowThePlaylistAndPlayCommentAndShareATrack() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        UserProfile.saveUser(app, 7, "", "Ada", "Lovelace", "", "");
        app.getContentResolver().delete(ObnonexContract.Playlist.CONTENT_URI, null, null);
        app.getContentResolver().bulkInsert(ObnonexContract.Playlist.CONTENT_URI, new ContentValues[]{
                row(501, "Morning", 0, 2), row(502, "Evening", 1, 1)});
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PlaylistPagerFragment fragment = new PlaylistPagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ViewPager pager = fragment.getView().findViewById(R.id.playlist_pager);
        Wait.until("both pages", () -> page(pager, "Morning") != null && page(pager, "Evening") != null);
        // "Evening", the row with state 1, sits at index 1 and must be the page selected at start.
        assertEquals("the playing track's page comes first", 1, pager.getCurrentItem());

        View morning = page(pager, "Morning");
        assertEquals("3:05", ((TextView) morning.findViewById(R.id.duration)).getText().toString());
        morning.findViewById(R.id.play).performClick();
        Intent load = shadowOf(app).getNextStartedService();
        assertEquals("com.obnonex.www.obnonex.load", load.getAction());
        assertEquals(MediaPlayerService.class.getName(), load.getComponent().getClassName());
        assertEquals(501, load.getIntExtra("track_id", 0));

        morning.findViewById(R.id.comment).performClick();
        Intent comments = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(501, comments.getIntExtra(CommentListActivity.TRACK_ID, 0));
        // Owner 7 matches the number passed to `saveUser` above.
        assertEquals(7L, comments.getLongExtra(CommentListActivity.OWNER, 0));

        morning.findViewById(R.id.share_view).performClick();
        assertNotNull("share dialog", ShadowAlertDialog.getLatestAlertDialog());
        // The share event is sent asynchronously, so the test polls the recorded events rather
        // than checking once.
        Wait.until("share event of the channel track", () -> shareEvent(501));

        View evening = page(pager, "Evening");
        // The type-1 Evening page hides its comment button entirely.
        assertEquals(View.GONE, evening.findViewById(R.id.comment).getVisibility());
        evening.findViewById(R.id.share_view).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // "evening-502" is the lowercased title plus the track id. The full text is the failure
        // message.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/live/evening-502"));
        Wait.until("share event of the live track", () -> shareEvent(502));
    }
}
