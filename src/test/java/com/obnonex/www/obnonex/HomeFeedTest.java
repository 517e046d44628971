/*
 * Drives MainActivity's Home feed against a BackendServer seeded in openHome with two tracks: one
 * on channel c1 owned by user 7, and one with no channel owned by the user who signs in. Most
 * tests find a row by its text through row, click a view inside it, and wait for the effect to
 * show up in the backend's store, the playlist content provider, a started activity or the saved
 * profile. The player service is bound before the activity is built, so the feed's player
 * connection has a service to reach. close destroys that service and signs out, so the next test
 * starts with neither.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.media3.session.MediaLibraryService;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.FollowTest;
import app.profile.UserProfile;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.player.MediaPlayerServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import standin.BackendServer;
import standin.Store;

/** The Home tab's feed rows and what they open, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    private ServiceController<MediaPlayerService> player;
    private Store.User me;
    private MainActivity activity;
    private RecyclerView feed;

    @Before
    public void openHome() throws Exception {
        // Only the store is used from this handle. The first test calls BackendServer.start()
        // again and expects the subscription to land in that same store.
        BackendServer server = BackendServer.start();
        // A type-1 row: a channel's track with its subscribe button.
        server.store.addTrack("c1", "A type one story", 7);
        // The user signs in before the second track is added, so that track gets this user's id as
        // its owner. The owner id is what makes its row the user's own.
        me = FollowTest.signIn("Ada", "Lovelace");
        // A type-12 row: the signed-in user's own track.
        server.store.addTrack(null, "My own take", me.id);
        // Bound before the activity is built, because the activity's media connection is made
        // during setup.
        player = MediaPlayerServiceTest.bound(new Intent(MediaLibraryService.SERVICE_INTERFACE));
        // skip_splash_screen takes the activity straight to its main layout, so the feed view can
        // be found as soon as setup returns.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("skip_splash_screen", true)).setup().get();
        feed = activity.findViewById(R.id.feedRecyclerView);
    }

    /** The player and the session outlive a test. */
    @After
    public void close() throws Exception {
        player.destroy();
        new FollowTest().signOut();
    }

    /** A row near the top: a page stored in an earlier test can leave the list scrolled. */
    private View row(String text) {
        feed.scrollToPosition(0);
        return ChannelScreensTest.rowWithText(feed, text);
    }

    @Test
    public void aTypeOneRowShowsItsTrackAndSubscribesToItsChannel() throws Exception {
        Store store = BackendServer.start().store;
        Wait.until("the type-1 row", () -> row("A type one story") != null);
        // row is called again rather than reusing a view from the wait, because the recycler may
        // rebind a view to another item between two looks.
        row("A type one story").findViewById(R.id.channel_subscribe).performClick();
        // getOrDefault with an empty set keeps the check false, rather than throwing, while the
        // user has no subscriptions at all.
        Wait.until("subscribed", () -> store.subscriptions.getOrDefault(me.id, java.util.Set.of()).contains("c1"));
    }

    /** Like on a row: the row then offers its undo. */
    @Test
    public void aLikedRowOffersTheUndo() {
        Wait.until("the type-1 row", () -> row("A type one story") != null);
        row("A type one story").findViewById(R.id.like_button).performClick();
        // Any row: the feed's fresh page can move the liked one (an earlier test's) down the list.
        Wait.until("the undo", () -> {
            // Each check measures and lays the feed out at a fixed 1000 by 100000 pixels. That
            // makes every item that fits a child, so a liked row pushed far down is still reached.
            feed.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
            feed.layout(0, 0, 1000, 100000);
            for (int i = 0; i < feed.getChildCount(); i++) {
                View undo = feed.getChildAt(i).findViewById(R.id.unlike_button);
                // A row whose unlike_button exists but is not VISIBLE does not count.
                if (undo != null && undo.getVisibility() == View.VISIBLE) return true;
            }
            return false;
        });
    }

    /** The own track's row shows its title and duration, and its artwork queues it with its length. */
    @Test
    public void aRowOfMyOwnTrackShowsItAndPlaysFromItsArtwork() {
        // The wait also checks the bound title text, not only that a matching row exists, so the
        // row is fully bound before its duration is read.
        Wait.until("the type-12 row", () -> row("My own take") != null
                && "My own take".contentEquals(((TextView) row("My own take").findViewById(R.id.track_title_text)).getText()));
        // The track's length, 60000 ms as the queue check below confirms, is shown as minutes and
        // seconds: 01:00.
        assertEquals("01:00", ((TextView) row("My own take").findViewById(R.id.text_duration)).getText().toString());
        row("My own take").findViewById(R.id.image_art).performClick();
        // The provider is read at once, with no wait, so the artwork click has to write the queue
        // before performClick returns. Only the first queued row is checked.
        try (Cursor queued = activity.getContentResolver().query(ObnonexContract.Playlist.CONTENT_URI,
                new String[]{"title", "duration"}, null, null, null)) {
            assertEquals(true, queued.moveToFirst());
            assertEquals("My own take", queued.getString(0));
            assertEquals(60000, queued.getInt(1));
        }
    }

    @Test
    public void exploreChannelsShowsTheChannelsBySection() {
        // The more button starts another activity. Robolectric only records that start, so the
        // test builds ExploreChannelsActivity itself from the recorded intent.
        Wait.until("the explore row", () -> row("Explore channels") != null);
        row("Explore channels").findViewById(R.id.more_button).performClick();
        Intent explore = shadowOf(activity).getNextStartedActivity();
        ExploreChannelsActivity screen = Robolectric.buildActivity(ExploreChannelsActivity.class, explore).setup().get();
        RecyclerView sections = screen.findViewById(R.id.select_category);
        View window = screen.getWindow().getDecorView();
        Wait.until("the sections on screen", () -> {
            // The whole decor view is laid out at 1080 by 1920 on each check. A RecyclerView of
            // zero height binds no children, so the wait needs both a height and at least one
            // child.
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 1080, 1920);
            return sections.getHeight() > 0 && sections.getChildCount() > 0;
        });
    }

    @Test
    public void theLanguageMenuListsTheLanguagesAndSavesThePickedOne() {
        activity.findViewById(R.id.languageMenu).performClick();
        // Idling runs the fragment transaction that the click queued, so the picker is then the
        // first child fragment of the Home feed fragment.
        ShadowLooper.idleMainLooper();
        HomeFeedFragment home = (HomeFeedFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeFeedFragment.class.getName());
        DialogFragment picker = (DialogFragment) home.getChildFragmentManager().getFragments().get(0);
        RecyclerView options = picker.getView().findViewById(R.id.option_list);
        // The option is found by the English name at index 14 of Languages.englishNames. The saved
        // language is then expected to be that same index, 14.
        View tamil = ChannelScreensTest.rowWithText(options, (String) app.channels.Languages.englishNames.get(14));
        assertNotNull(tamil);
        tamil.performClick();
        Wait.until("saved", () -> UserProfile.getSavedLanguage(activity) == 14);
    }

    /** The carousel sections whose code sets no layout manager get one from their layout. */
    @Test
    public void theCarouselSectionsLayOutTheirRows() {
        // Each pair is a feed view type and the id of the list inside that type's row layout.
        int[][] listOfType = {{20, R.id.recycler}, {21, R.id.channels_recyclerview}, {22, R.id.recycler},
                {24, R.id.recycler}, {25, R.id.recycler}, {26, R.id.channels_recyclerview}, {29, R.id.image_list},
                {30, R.id.lv_channels}, {31, R.id.subscriptionRecycler}};
        for (int[] t : listOfType) {
            // createViewHolder inflates the row without binding any data. The layout manager found
            // here can therefore only come from the inflated layout.
            RecyclerView list = feed.getAdapter().createViewHolder(feed, t[0]).itemView.findViewById(t[1]);
            // A missing manager fails with a NullPointerException and a different manager class
            // with a ClassCastException. An orientation mismatch fails with a message naming the
            // type.
            assertEquals("type " + t[0], RecyclerView.HORIZONTAL,
                    ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).getOrientation());
        }
    }
}
