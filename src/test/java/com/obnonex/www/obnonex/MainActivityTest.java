/*
 * Tests MainActivity end to end, with the app's MediaPlayerService bound before each test, then
 * destroyed and signed out after it. Start intents choose the path: skip_splash_screen jumps past
 * the splash, and skip_login lets a signed-out start stay open. meTab builds the activity and
 * selects tab 2 for the Me tests, and shown checks fragments by their class-name tag. Many waits
 * measure and lay out a list on each check so its rows get bound. The contrast test walks the view
 * tree through texts twice per tab: once to count shown texts, then again to check them against
 * drawn pixels.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.media3.session.MediaLibraryService;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.UserProfile;

import com.google.android.material.tabs.TabLayout;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.player.MediaPlayerServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.BackendServer;

/** The app shell: the splash, the Home tab with its feed, the way to login, the tabs and their history. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The Home feed's player connection reaches the app's own player service, as bindService does on a device. */
    private ServiceController<MediaPlayerService> player;

    @Before
    public void bindThePlayer() {
        // The Home feed's player connection binds to this service when the activity is set up.
        player = MediaPlayerServiceTest.bound(new Intent(MediaLibraryService.SERVICE_INTERFACE));
    }

    /** Its media session's id is unique in the process; the cookie store is the process's too. */
    @After
    public void stopThePlayer() {
        player.destroy();
        new app.profile.FollowTest().signOut();
    }

    private static boolean shown(MainActivity activity, Class<? extends Fragment> type) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getName());
        // A fragment counts only if it is tagged with its class name, is added and is not hidden.
        return f != null && f.isAdded() && !f.isHidden();
    }

    @Test
    public void aSignedInStartShowsTheSplashThenTheHomeFeed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        // Saving a user before the activity is built makes this a signed-in start, so MainActivity
        // does not send it to login.
        UserProfile.saveUser(context, 7, "", "Ada", "Lovelace", "", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = activity.findViewById(R.id.image_obnonex_login_screen);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The window's first frame (a software one here) sets the splash animation going.
        splash.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));

        // Three seconds of main-looper time lets the started splash animation run out, so the main
        // layout shows.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout).getVisibility());
        assertTrue(shown(activity, HomeFeedFragment.class));
        RecyclerView feed = activity.findViewById(R.id.feedRecyclerView);
        // The wait asks for at least five items, so all four checked leading rows are in place
        // before their types are read.
        Wait.until("the feed", () -> feed.getAdapter().getItemCount() >= 5);
        // The page's row types: explore channels, top users, a row per category (the tracks follow).
        int[] types = {2, 4, 9, 9};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], feed.getAdapter().getItemViewType(i));
        }
    }

    /** A new playlist under the mini player (a row's play): the service queues it, the mini player shows its track. */
    @Test
    public void aNewPlaylistShowsItsTrackInTheMiniPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        UserProfile.saveUser(app, 7, "", "Ada", "Lovelace", "", "");
        // Emptying the playlist table first means a cover count of 1 can only be this new queue.
        app.getContentResolver().delete(com.obnonex.www.obnonex.data.ObnonexContract.Playlist.CONTENT_URI, null, null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("skip_splash_screen", true)).setup().get();
        org.json.JSONObject track = server.store.addTrack("c1", "Morning", 7);
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("track_id", track.getInt("id")); row.put("title", "Morning"); row.put("url", track.getString("url"));
        row.put("duration", 60000); row.put("parent_entity_name", "Calm"); row.put("parent_intent", "obnonex://channel/c1");
        row.put("state", 0); row.put("type", 2);
        // The service is given the one-row queue and the track's id, built with the playlist
        // table's columns and a duration in milliseconds.
        MediaPlayerService.enqueueAndLoad(app, new java.util.Vector<>(java.util.List.of(row)), track.getInt("id"), 0);
        // The mini player lists the new queue before the service loads it.
        androidx.viewpager2.widget.ViewPager2 covers = activity.findViewById(R.id.cover_view_pager);
        Wait.until("the queue listed", () -> covers.getAdapter().getItemCount() == 1);
        // deliver runs the service's pending work. The mini player's title is only expected after
        // that.
        MediaPlayerServiceTest.deliver(player);
        android.widget.TextView title = activity.findViewById(R.id.title_text_view);
        Wait.until("the track's title", () -> "Morning".contentEquals(title.getText()));
        // The session's player holds exactly the one queued item.
        assertEquals(1, player.get().getSessions().get(0).getPlayer().getMediaItemCount());
    }

    @Test
    public void aSignedOutStartWithoutSkipLoginGoesToLogin() {
        // Only create is run. By then the activity has already finished and started LoginActivity,
        // so no later lifecycle step is needed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exploreShowsTheOriginalPlaylistsAndTheTopProfiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        // Channel o1 is flagged original. The finally block removes it, because the store is kept
        // across tests.
        server.store.addChannel("o1", "Originals", "Made here.", 0, 1, 7).put("original", 1);
        try {
            // The database outlives a test: start with no stored Home rows (a user's own track row
            // needs its user) and no stored users but user 7, stored without its weight as a Home row
            // stores it; the top profiles give it its weight.
            androidx.sqlite.db.SupportSQLiteDatabase db = com.obnonex.www.obnonex.db.ObnonexDatabase
                    .getInstance(context).getOpenHelper().getWritableDatabase();
            db.execSQL("DELETE FROM user");
            db.execSQL("DELETE FROM home_feed");
            db.execSQL("INSERT INTO user (user_id, first_name, time_created) VALUES (7, 'Asha', 0)");
            // Not one of the top profiles (users 7 and 8): the own profile is stored again without its weight.
            UserProfile.saveUser(context, 42, "", "Ada", "Lovelace", "", "");
            Intent intent = new Intent().putExtra("skip_splash_screen", true);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(1).select();
            ShadowLooper.idleMainLooper();
            RecyclerView playlists = activity.findViewById(R.id.featured_list);
            RecyclerView profiles = activity.findViewById(R.id.top_artists_list);
            // The wait asks for minimums. The asserts after it then pin the exact counts: one
            // original playlist and two top profiles.
            Wait.until("the playlists and profiles", () -> playlists.getAdapter().getItemCount() >= 1
                    && profiles.getAdapter().getItemCount() >= 2);
            assertEquals(1, playlists.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, playlists.getVisibility());
            assertEquals(2, profiles.getAdapter().getItemCount());
        } finally {
            server.store.channels.remove("o1");
        }
    }

    @Test
    public void tabsSwitchAndBackWalksTheirHistory() {
        // skip_login lets the activity stay open with no saved user.
        Intent intent = new Intent().putExtra("skip_login", true).putExtra("skip_splash_screen", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        // Tabs 1, 2 and 0 are visited in that order, so back is expected to retrace tab 2, then
        // tab 1, before leaving.
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        tabs.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity, HomeFeedFragment.class));

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Signed out, tab 2 shows AuthPromptFragment.
        assertTrue(shown(activity, AuthPromptFragment.class));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // The second back reaches tab 1's HomeFragment, and the prompt from tab 2 is no longer
        // shown.
        assertTrue(shown(activity, HomeFragment.class));
        assertTrue(!shown(activity, AuthPromptFragment.class));
        // A third back, past the start of the history, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterARotationBackFromATabReturnsHome() {
        Intent intent = new Intent().putExtra("skip_login", true).putExtra("skip_splash_screen", true);
        // recreate rebuilds the activity from its saved state, as a rotation does, before any tab
        // is chosen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().recreate().get();
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();

        // Back from tab 1 after the rebuild returns to the Home feed rather than finishing.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(!activity.isFinishing());
        assertTrue(shown(activity, HomeFeedFragment.class));
    }

    /** The app from its start (past the splash), on the Me tab. */
    public static MainActivity meTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("skip_splash_screen", true)).setup().get();
        ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(2).select();
        // Idling runs the tab switch's fragment transaction before callers look up its views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Signed in, the Me tab is the user's own profile: their header, the coins card and the referral card. */
    @Test
    public void theMeTabShowsYourProfileWithMembershipAndReferralCards() throws Exception {
        app.profile.FollowTest.signIn("Mary", "Somerville");
        MainActivity activity = meTab();
        assertTrue(shown(activity, UserProfileFragment.class));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Wait.until("the header", () -> {
            list.measure(0, 0);
            // Unspecified measure specs and a 4000-pixel-tall layout let the list bind the header
            // and the cards below it.
            list.layout(0, 0, 1080, 4000);
            View cover = list.findViewById(R.id.featured_artwork_image);
            // The cover's content description holds the full name, which shows the header is bound
            // for this user.
            return cover != null && "Mary Somerville".equals(cover.getContentDescription());
        });
        assertEquals(View.VISIBLE, list.findViewById(R.id.card_view_coins).getVisibility());
        // A newly signed-in user has 0 coins.
        assertEquals("0", ((android.widget.TextView) list.findViewById(R.id.tv_coins)).getText().toString());
        assertTrue(list.findViewById(R.id.card_image_view).isShown());
        // The mini player's flag keeps room below the list, without covering the profile.
        View room = activity.findViewById(R.id.progress_bar_frame);
        // The frame is both shown and starts at or below the swipe refresh layout's bottom, so it
        // sits under the list rather than overlapping it.
        assertTrue(room.isShown() && room.getTop() >= activity.findViewById(R.id.swipe_refresh_layout).getBottom());
    }

    /** Me, own track, ⋮, Delete, confirm: the track is deleted at the backend. */
    @Test
    public void theMeTabsTrackMenuDeletesTheTrack() throws Exception {
        standin.Store.User me = app.profile.FollowTest.signIn("Rosalind", "Franklin");
        standin.Store store = BackendServer.start().store;
        int id = store.addTrack(null, "Photo 51", me.id).getInt("id");
        MainActivity activity = meTab();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Wait.until("the track row", () -> ChannelScreensTest.rowWithText(list, "Photo 51") != null);
        assertTrue(ChannelScreensTest.rowWithText(list, "Photo 51").isShown());
        ChannelScreensTest.rowWithText(list, "Photo 51").findViewById(R.id.user_feed_more_button).performClick();
        // The popup menu and the confirmation dialog are taken from Robolectric's record of the
        // latest ones shown. The delete item is run by its id.
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_delete, 0);
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleted means the track's id has left the store's tracks map.
        Wait.until("deleted", () -> !store.tracks.containsKey(id));
    }

    /** A member's Me tab: the membership card gives the date the membership runs until. */
    @Test
    public void aMembersMeTabSaysUntilWhenTheMembershipRuns() throws Exception {
        standin.Store.User member = app.profile.FollowTest.signIn("Lise", "Meitner");
        // end is in seconds, 30 days ahead: 30 × 86400 = 2592000 seconds added to the current
        // time.
        long end = System.currentTimeMillis() / 1000 + 30 * 86400;
        member.subscription = new org.json.JSONObject().put(UserProfile.endTimestampKey, end);
        // The same subscription is saved into the app's profile as well as set on the backend's
        // user.
        UserProfile.saveSubscription(RuntimeEnvironment.getApplication(), member.subscription);
        // The expected text formats end × 1000 ms with the pattern d MMM yyyy in English, and must
        // equal the card's text exactly.
        String until = "Member until " + new java.text.SimpleDateFormat("d MMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date(end * 1000));
        RecyclerView list = meTab().findViewById(R.id.recyclerView);
        Wait.until("the membership date", () -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            TextView date = list.findViewById(R.id.tv_subscribed_date);
            return date != null && date.isShown() && until.contentEquals(date.getText());
        });
    }

    /** Me, my channel's page, back: Me lists my own track, and my channel's track stays on its page. */
    @Test
    public void theMeTabListsMyOwnTracksAfterMyChannelsPage() throws Exception {
        standin.Store.User me = app.profile.FollowTest.signIn("Lise", "Meitner");
        standin.Store store = BackendServer.start().store;
        // The channel belongs to the signed-in user. Its track, Intro Note, is expected on the
        // channel's page only.
        String channel = store.addChannel(null, "Lab Notes", "Notes.", 1, 1, me.id).getString("id");
        store.addTrack(channel, "Intro Note", me.id);
        store.addTrack(null, "Bench Test", me.id);
        MainActivity activity = meTab();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Wait.until("my track", () -> ChannelScreensTest.rowWithText(list, "Bench Test") != null);
        // The channel page is built over the Me tab and then destroyed, as leaving it would.
        org.robolectric.android.controller.ActivityController<ChannelActivity> page = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(activity, ChannelActivity.class).putExtra("channel_id", channel)).setup();
        RecyclerView tracks = page.get().findViewById(R.id.recycler_view);
        Wait.until("the channel's track", () -> ChannelScreensTest.rowWithText(tracks, "Intro Note") != null);
        page.destroy();
        // After the page closes, Me must still list Bench Test, and must not list the channel's
        // track.
        Wait.until("my track again", () -> ChannelScreensTest.rowWithText(list, "Bench Test") != null);
        assertTrue(ChannelScreensTest.rowWithText(list, "Bench Test").isShown());
        assertEquals(null, ChannelScreensTest.rowWithText(list, "Intro Note"));
    }

    /** Like on a Home row with no likes: its count shows 1, and taking the like back hides it. */
    @Test
    public void aLikeOnAHomeRowCountsAtOnceAndSoDoesItsTakeBack() throws Exception {
        app.profile.FollowTest.signIn("Emmy", "Noether");
        // The track belongs to user 7, not to the signed-in user, and sits on channel c1.
        BackendServer.start().store.addTrack("c1", "A story to like", 7);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("skip_splash_screen", true)).setup().get();
        RecyclerView feed = activity.findViewById(R.id.feedRecyclerView);
        Wait.until("the row", () -> ChannelScreensTest.rowWithText(feed, "A story to like") != null);
        ChannelScreensTest.rowWithText(feed, "A story to like").findViewById(R.id.like_button).performClick();
        Wait.until("the count", () -> {
            // The row is looked up afresh on each check, because the recycler may rebind the
            // earlier view to another item.
            TextView count = ChannelScreensTest.rowWithText(feed, "A story to like").findViewById(R.id.reaction_count);
            return count.isShown() && "1".contentEquals(count.getText());
        });
        // Taking it back takes the count down at once too.
        ChannelScreensTest.rowWithText(feed, "A story to like").findViewById(R.id.unlike_button).performClick();
        // The count view must stop being shown, not merely change its text.
        Wait.until("no count", () -> !ChannelScreensTest.rowWithText(feed, "A story to like").findViewById(R.id.reaction_count).isShown());
    }

    /** Home, Explore and Me draw every text at 4.5:1 at least against the pixels under it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTabsTextIsReadableOnTheirBackground() throws Exception {
        app.profile.FollowTest.signIn("Ada", "Byron");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("skip_splash_screen", true)).setup().get();
        View window = activity.getWindow().getDecorView();
        // Tabs 0 to 2 in turn. Each waits for more than three shown texts before drawing the whole
        // window into a bitmap of the window's size.
        for (int tab = 0; tab < 3; tab++) {
            ((TabLayout) activity.findViewById(R.id.main_tabs)).getTabAt(tab).select();
            Wait.until("the tab's texts", () -> texts(window, null) > 3);
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(shot));
            texts(window, shot);
        }
    }

    /** Counts the shown texts; given the drawn window, checks each against the colour most of its box has. */
    private static int texts(View v, Bitmap shot) {
        Rect box = new Rect();
        // Views that are not shown, or have no visible area, count nothing and are not descended
        // into. box receives the view's visible rectangle in the window's coordinates, which
        // matches the bitmap.
        if (!v.isShown() || !v.getGlobalVisibleRect(box)) return 0;
        int n = 0;
        // Only TextViews with at least one character count and are checked.
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            n = 1;
            if (shot != null) {
                java.util.Map<Integer, Integer> seen = new java.util.HashMap<>();
                // Every pixel in the box is tallied by colour, and the most frequent one is taken
                // as the background.
                for (int x = box.left; x < box.right; x++) for (int y = box.top; y < box.bottom; y++) seen.merge(shot.getPixel(x, y), 1, Integer::sum);
                int bg = java.util.Collections.max(seen.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
                // The text colour is composited over that background first, so a translucent
                // colour is judged as drawn. calculateContrast gives the WCAG ratio, where black
                // on white is 21:1.
                double ratio = ColorUtils.calculateContrast(ColorUtils.compositeColors(((TextView) v).getCurrentTextColor(), bg), bg);
                assertTrue(((TextView) v).getText() + " at " + ratio, ratio >= 4.5);
            }
        }
        // A group's count is its own plus the sum of its children's counts, found depth-first.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += texts(((ViewGroup) v).getChildAt(i), shot);
        return n;
    }
}
