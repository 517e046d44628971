/*
 * Checks how DeepLinkHandler and DeepLink turn web and app links into started screens and player
 * service starts. The first test needs no server. It checks that MainActivity claims browsable web
 * links, that nothing opens without an active subscription, and which screens each route starts,
 * in order. Most other tests sign in a subscriber with subscriber() and add tracks, users,
 * stations or channels to the backend store. They then use started() and played() to wait for the
 * intent that appears once the lookup and fetch finish.
 */
package com.obnonex.www.obnonex.util;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.CommentListActivity;
import com.obnonex.www.obnonex.MainActivity;
import com.obnonex.www.obnonex.MediaRecordActivity;
import com.obnonex.www.obnonex.SignupReferralActivity;
import com.obnonex.www.obnonex.UserActivity;
import com.obnonex.www.obnonex.freetrial.FreeTrialActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profile.UserProfile;
import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {
    @Test
    public void aLinkReachesMainActivityAndOpensWhatItNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri profile = Uri.parse("https://www.app.example/user/ada-king-98765");
        Intent view = new Intent(Intent.ACTION_VIEW, profile).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must resolve a browsable VIEW intent for the web profile URL to
        // MainActivity first.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);

        // Links are only followed for a subscriber.
        DeepLinkHandler.handleDeepLink(app, profile);
        // No subscription has been saved yet, so the handler starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The subscription end is an epoch time in seconds, 3600 s from now, so it is still active
        // when the link is handled.
        UserProfile.saveSubscription(app, new JSONObject().put(UserProfile.endTimestampKey,
                System.currentTimeMillis() / 1000 + 3600));

        DeepLinkHandler.handleDeepLink(app, profile);
        // The user id is the number after the last hyphen of the path segment, so the slug ending
        // in -98765 gives 98765.
        Intent user = shadowOf(app).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(98765L, user.getLongExtra("user_id", 0));
        // MainActivity is started as a second intent, after the user screen.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // User 7 is saved as the signed-in user, and the comments link below names the same id in
        // its slug.
        UserProfile.saveUser(app, 7, "", "Ada", "King", "", "");
        DeepLinkHandler.handleDeepLink(app, Uri.parse("obnonex://track/ada-7/clip-42/comments"));
        Intent comments = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(42, comments.getIntExtra(CommentListActivity.EXTRA_TRACK_ID, 0));
        // The owner id 7 and the track id 42 are the numbers after the last hyphen of their path
        // segments.
        assertEquals(7L, comments.getLongExtra(CommentListActivity.EXTRA_OWNER_ID, 0));
        // After the comments screen, an intent carrying user_id 7 follows. One more intent is
        // drained unchecked, so the route loop starts with an empty queue.
        assertEquals(7L, shadowOf(app).getNextStartedActivity().getLongExtra("user_id", 0));
        shadowOf(app).getNextStartedActivity();

        // The routes that open their screen at once.
        String[][] routes = {{"obnonex://watch/sea", MainActivity.class.getName()},
                {"obnonex://watch/sea?language=hindi", MainActivity.class.getName()},
                {"obnonex://live/radio-3", MainActivity.class.getName()},
                {"obnonex://camera", MediaRecordActivity.class.getName()},
                {"obnonex://referral", SignupReferralActivity.class.getName()}};
        // Each route must start its named screen as the very next activity. The route string
        // serves as the failure message.
        for (String[] route : routes) {
            DeepLinkHandler.handleDeepLink(app, Uri.parse(route[0]));
            assertEquals(route[0], route[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        // An unknown host starts nothing.
        DeepLinkHandler.handleDeepLink(app, Uri.parse("obnonex://nowhere/at-all"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A signed-in subscriber (user 7) with the backend stand-in started. */
    private static Application subscriber() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        UserProfile.saveSubscription(app, new JSONObject().put(UserProfile.endTimestampKey,
                System.currentTimeMillis() / 1000 + 3600));
        UserProfile.saveUser(app, 7, "", "Ada", "King", "", "");
        return app;
    }

    /** The screen of this class started, once the database lookup and any fetch are done. */
    private static Intent started(Application app, Class<?> screen) throws Exception {
        // A one-element array lets the lambda store the match. Intents for other screens are
        // consumed and skipped until the wanted one appears.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) found[0] = next;
            return found[0] != null;
        });
        assertNotNull(screen.getName(), found[0]);
        return found[0];
    }

    /** The track id the player service is told to load. */
    private static int played(Application app) throws Exception {
        Intent[] started = new Intent[1];
        // Waits for the next service start. The track_id extra reads as 0 when it is absent.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        return started[0].getIntExtra("track_id", 0);
    }

    @Test
    public void aVideoLinkFetchesTheTrackOpensItsChannelAndPlaysIt() throws Exception {
        Application app = subscriber();
        // The track is added to channel c2, and its numeric id ends the dawn- slug of the link.
        int id = BackendServer.start().store.addTrack("c2", "Dawn", 8).getInt("id");
        DeepLinkHandler.handleDeepLink(app, Uri.parse("obnonex://watch/morning/dawn-" + id));
        // The channel id, c2, comes from the fetched track, not from the morning segment of the
        // link.
        assertEquals("c2", started(app, ChannelActivity.class).getStringExtra("channel_id"));
        assertEquals(id, played(app));
    }

    @Test
    public void aUserTrackLinkFetchesTheTrackOpensItsUserAndPlaysIt() throws Exception {
        Application app = subscriber();
        Store store = BackendServer.start().store;
        Store.User bo = store.addUser("Bo", "Diarist");
        // A null channel makes this a user track owned by the new user, whose id also ends the bo-
        // segment.
        int id = store.addTrack(null, "Diary", bo.id).getInt("id");
        DeepLinkHandler.handleDeepLink(app, Uri.parse("obnonex://track/bo-" + bo.id + "/diary-" + id));
        assertEquals(bo.id, started(app, UserActivity.class).getLongExtra("user_id", 0));
        assertEquals(id, played(app));
        // Queued with its length (the track's, in ms).
        try (android.database.Cursor queued = app.getContentResolver().query(
                com.obnonex.www.obnonex.data.ObnonexContract.Playlist.CONTENT_URI, new String[]{"duration"}, null, null, null)) {
            assertEquals(true, queued.moveToFirst());
            assertEquals(60000, queued.getInt(0));
        }
    }

    /** A playlist item's direct link (DeepLink) to a track not cached yet fetches the track and plays it. */
    @Test
    public void aDirectTrackLinkFetchesTheUncachedTrackAndPlaysIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store store = BackendServer.start().store;
        int userTrack = store.addTrack(null, "Diary", store.addUser("Bo", "Diarist").id).getInt("id");
        int channelTrack = store.addTrack("c2", "Dawn", 8).getInt("id");
        // DeepLink.parseUri is called directly with no subscription saved. The user_track and
        // channel_track hosts each lead to a service start carrying the parsed id.
        DeepLink.parseUri(app, Uri.parse("obnonex://user_track/diary-" + userTrack));
        assertEquals(userTrack, played(app));
        DeepLink.parseUri(app, Uri.parse("obnonex://channel_track/dawn-" + channelTrack));
        assertEquals(channelTrack, played(app));
    }

    @Test
    public void aLiveLinkFetchesTheStationAndPlaysIt() throws Exception {
        Application app = subscriber();
        Store store = BackendServer.start().store;
        // Station 31 gets a stream URL built on the store's base URL, and the link's radio-31 slug
        // carries that id.
        store.addStation(31, "Radio", store.url("/track/31.mp3"), "9", 1);
        DeepLinkHandler.handleDeepLink(app, Uri.parse("obnonex://live/radio-31"));
        assertEquals(31, played(app));
    }

    @Test
    public void aChannelCommentsLinkFetchesTheChannelAndOpensTheTracksComments() throws Exception {
        Application app = subscriber();
        // The channel exists only on the backend, so the handler has to fetch it before opening
        // the comments. The last argument, 7, is the owner id expected below.
        BackendServer.start().store.addChannel("linked", "Linked", "Not cached yet.", 1, 1, 7);
        DeepLinkHandler.handleDeepLink(app, Uri.parse("obnonex://watch/linked/ep-5/comments"));
        Intent comments = started(app, CommentListActivity.class);
        // The track id 5 comes from the ep-5 segment of the link.
        assertEquals(5, comments.getIntExtra(CommentListActivity.EXTRA_TRACK_ID, 0));
        // The channel's creator owns the comments.
        assertEquals(7L, comments.getLongExtra(CommentListActivity.EXTRA_OWNER_ID, 0));
    }

    @Test
    public void theMembershipLinkOpensTheFreeTrial() throws Exception {
        Application app = subscriber();
        // MainActivity hands the link on with itself as the context.
        Activity main = Robolectric.buildActivity(Activity.class).get();
        DeepLinkHandler.handleDeepLink(main, Uri.parse("https://www.app.example/membership"));
        // Only waits for the free trial screen, and started() fails the test if that screen never
        // appears.
        started(app, FreeTrialActivity.class);
    }
}
