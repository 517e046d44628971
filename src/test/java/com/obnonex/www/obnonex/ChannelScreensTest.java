/*
 * Drives the channel, search, downloads, my-channels, category and channel-picker screens against
 * the test backend, with user 7 saved as signed in and subscribed before each test. Most tests
 * build an activity, poll a RecyclerView with rowWithText until the expected rows appear, tap one
 * and read the started intent or a result through Robolectric shadows. Tests that open a channel
 * page bind MediaPlayerService into the player field first; the teardown destroys it, clears the
 * cookie store and resets the database so the next test starts apart. State shared across tests is
 * the backend store and its channels c1 to c3.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profile.UserProfile;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.player.MediaPlayerServiceTest;
import standin.BackendServer;
import standin.Store;

/**
 * The channel, search, downloads and my-channels screens (moved to src/test/java once
 * ChannelActivity compiles, with the links helper IntentUtils and the screens it names).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {
    private Context context;
    /**
     * Only tests that open a channel page set this, so teardown destroys the service only when one
     * was bound.
     */
    private org.robolectric.android.controller.ServiceController<MediaPlayerService> player;

    @Before
    public void signedInSubscriber() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        // User 7 is the one loadMyChannels fetches channels for, and the subscription ends an hour
        // after now, in seconds.
        UserProfile.saveUser(context, 7, "", "Ada", "Lovelace", "", "");
        UserProfile.saveSubscription(context, new JSONObject()
                .put(UserProfile.endTimestampKey, System.currentTimeMillis() / 1000 + 3600));
    }

    /**
     * Releases the player's media session, whose id must stay unique in the process, and the
     * database, so that the next test opens its own file (the singleton outlives a test's data dir).
     */
    @org.junit.After
    public void tearDown() throws Exception {
        if (player != null) player.destroy();
        new app.profile.FollowTest().signOut();
        com.obnonex.www.obnonex.db.Db.reset();
    }

    /**
     * Lays the list out at 1000 by 4000 so its adapter binds rows, then returns the first bound
     * row holding a TextView with exactly this text, or null; rows past that height are not found.
     */
    public static View rowWithText(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Depth-first walk over the view tree; contentEquals compares the whole text, so a longer
     * title that only contains the text does not match.
     */
    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Loads the channels of user 7 and waits until the channel provider returns at least one row;
     * the cursor is closed on every poll so repeated checks do not leak it.
     */
    static void loadMyChannels(Context context) {
        app.channels.ChannelsByIdFetcher.loadChannelsById(context, 7);
        Wait.until("channels stored", () -> {
            android.database.Cursor c = context.getContentResolver().query(
                    com.obnonex.www.obnonex.data.ObnonexContract.Channel.CONTENT_URI, null, null, null, null);
            boolean stored = c != null && c.getCount() > 0;
            if (c != null) c.close();
            return stored;
        });
    }

    /** A row's tap queues the channel's tracks at that row; "Download all" downloads each track. */
    @Test
    public void aChannelPageShowsItsTracks() throws Exception {
        player = MediaPlayerServiceTest.bound(new Intent());
        MediaPlayerService service = player.get();
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(context, ChannelActivity.class).putExtra("channel_id", "c1")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Wait.until("tracks listed", () -> rowWithText(list, "The Lighthouse") != null && rowWithText(list, "The Owl") != null);
        // Tapping the row is expected to start the player service with the load action and that
        // track's id, found among all started services.
        rowWithText(list, "The Lighthouse").performClick();
        Intent load = shadowOf(activity.getApplication()).getAllStartedServices().stream()
                .filter(i -> "com.obnonex.www.obnonex.load".equals(i.getAction())).findFirst().get();
        // The expected id is read from the backend's own track list by title, so the test does not
        // depend on the id the store assigned.
        assertEquals(BackendServer.start().store.tracks.values().stream().filter(t -> "The Lighthouse".equals(t.optString("title")))
                .findFirst().get().optInt("id"), load.getIntExtra("track_id", 0));
        activity.findViewById(R.id.download_all_button).performClick();
        // Every track queued: the download task (on the database executor, which other tests' tasks
        // may keep busy) has ended, so none lands in the next test's database.
        Wait.until("the tracks downloading", () -> shadowOf((android.app.DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() >= 2 && Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> java.util.Arrays.stream(stack).anyMatch(frame -> "logTrackViews".equals(frame.getMethodName()))));
        // Each download is stored with its track's length.
        android.database.Cursor rows = context.getContentResolver().query(
                com.obnonex.www.obnonex.data.ObnonexContract.DownloadedTrack.CONTENT_URI, new String[]{"Downloaded_Track_v3.duration"}, "Downloaded_Track_v3.channel_id = ?", new String[]{"c1"}, null);
        // At least two downloads are stored for c1, and each must carry 60000 as its duration.
        assertTrue(rows.getCount() >= 2);
        while (rows.moveToNext()) assertEquals(60000, rows.getInt(0));
        rows.close();
    }

    /** A description of several short lines is collapsed to three without breaking the page. */
    @Test
    public void aChannelWithShortDescriptionLinesShowsItsPage() throws Exception {
        player = MediaPlayerServiceTest.bound(new Intent());
        // Five one-letter lines: more than the three the page shows, so the text is cut and ends
        // with more.
        BackendServer.start().store.addChannel("c41", "Short Lines", "a\nb\nc\nd\ne", 1, 1, 7);
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(context, ChannelActivity.class).putExtra("channel_id", "c41")).setup().get();
        TextView title = activity.findViewById(R.id.channel_title);
        Wait.until("the header bound", () -> title.getText().length() > 0);
        // The description is set by a pre-draw listener: the next drawing pass.
        TextView description = activity.findViewById(R.id.channel_description_lbl);
        // Dispatching the pre-draw pass by hand runs the listener that sets the description, since
        // no real drawing happens here.
        description.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals("Short Lines", title.getText().toString());
        assertTrue(description.isShown() && description.getText().toString().endsWith("more"));
    }

    /** The channel's cast section opens with its list shown, and a tap on its header folds the list away. */
    @Test
    public void aChannelsCastSectionShowsItsListAndItsHeaderFoldsIt() throws Exception {
        player = MediaPlayerServiceTest.bound(new Intent());
        // A channel of its own: c1's track list grows with other classes' tracks on the shared backend.
        Store store = BackendServer.start().store;
        // c43 gets one track so its page has content of its own.
        store.addChannel("c43", "Cast Stories", "", 1, 1, 7);
        store.addTrack("c43", "The Play", 7);
        androidx.sqlite.db.SupportSQLiteDatabase db = com.obnonex.www.obnonex.db.ObnonexDatabase.getInstance(context)
                .getOpenHelper().getWritableDatabase();
        // Created now: the Application's start purges users stored over thirty days ago.
        db.execSQL("INSERT INTO user (user_id, first_name, time_created) VALUES (9042, 'Vo', ?)",
                new Object[]{System.currentTimeMillis()});
        // A role row of type 1 ties user 9042 to c43 in the saved language, which is what puts Vo
        // into the channel's cast section.
        db.execSQL("INSERT INTO role (type, channel_id, user_id, language) VALUES (1, 'c43', 9042, ?)",
                new Object[]{UserProfile.getSavedLanguage(context)});
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(context, ChannelActivity.class).putExtra("channel_id", "c43")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Wait.until("the cast section", () -> rowWithText(list, "Cast") != null);
        View cast = rowWithText(list, "Cast");
        // The cast list starts shown; one tap on the header must hide it.
        assertTrue(cast.findViewById(R.id.channels_view).isShown());
        cast.findViewById(R.id.header).performClick();
        assertFalse(cast.findViewById(R.id.channels_view).isShown());
    }

    /** While a track plays, its row's equaliser runs. */
    @Test
    public void thePlayingRowsEqualiserRuns() {
        // Binding with the media-library interface gives the service a session whose player can be
        // replaced below.
        player = MediaPlayerServiceTest.bound(new Intent(androidx.media3.session.MediaLibraryService.SERVICE_INTERFACE));
        // The equaliser's animation, which the app fetches by URL.
        com.airbnb.lottie.LottieCompositionFactory.fromJsonStringSync("{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,\"op\":30,"
                + "\"w\":10,\"h\":10,\"layers\":[]}", "url_https://static.example/animation/audio_playing.json");
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(context, ChannelActivity.class).putExtra("channel_id", "c1")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Wait.until("tracks listed", () -> rowWithText(list, "The Lighthouse") != null);
        // The session's player plays on (the shadow audio output would end a real track at once).
        player.get().getSessions().get(0).setPlayer(new androidx.media3.common.SimpleBasePlayer(android.os.Looper.getMainLooper()) {
            @Override
            protected State getState() {
                return new State.Builder().setAvailableCommands(new Commands.Builder().addAllCommands().build())
                        .setPlaylist(com.google.common.collect.ImmutableList.of(new MediaItemData.Builder("1").build()))
                        .setPlaybackState(STATE_READY).setPlayWhenReady(true, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST).build();
            }

            @Override
            protected com.google.common.util.concurrent.ListenableFuture<?> handleRelease() {
                // Release completes at once, since this player holds nothing to free.
                return com.google.common.util.concurrent.Futures.immediateVoidFuture();
            }
        });
        // The row's playlist state turns 2, as the list's diff hands it over; the list may rebind the row, so it is found each time.
        android.os.Bundle playing = new android.os.Bundle();
        // The payload form of notifyItemChanged lets the adapter update the row's playlist state
        // without a full rebind.
        playing.putInt("playlistState", 2);
        Wait.until("the playing row's equaliser running", () -> {
            View row = rowWithText(list, "The Lighthouse");
            // The row is looked up again after notifying, because the change may have rebound it
            // into another child view.
            if (row != null) list.getAdapter().notifyItemChanged(list.getChildAdapterPosition(row), playing);
            row = rowWithText(list, "The Lighthouse");
            // The track number is made INVISIBLE when the row shows as playing; until then the
            // poll keeps trying.
            if (row == null || row.findViewById(R.id.track_position).getVisibility() != View.INVISIBLE) return false;
            com.airbnb.lottie.LottieAnimationView equaliser = row.findViewById(R.id.playing_animation);
            // Robolectric's windows stay GONE; a shown window makes the view's drawable visible.
            equaliser.onVisibilityAggregated(true);
            return equaliser.isAnimating();
        });
    }

    @Test
    public void aSearchResultOpensItsChannelAndComesBackAsARecentSearch() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView searchView = activity.findViewById(R.id.search_view);
        // Submitting true runs the search at once rather than waiting for more typing.
        searchView.setQuery("night", true);
        RecyclerView list = activity.findViewById(R.id.search_results);
        Wait.until("result listed", () -> rowWithText(list, "Night Stories") != null);
        rowWithText(list, "Night Stories").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("channel_id"));

        // Cleared, the box lists the opened result as a recent search, which opens again and can be removed.
        searchView.setQuery("", false);
        View recent = rowWithText(list, "Night Stories");
        assertEquals(context.getString(R.string.channel_label), ((TextView) recent.findViewById(R.id.result_subtitle)).getText());
        recent.performClick();
        assertEquals("c1", shadowOf(activity).getNextStartedActivity().getStringExtra("channel_id"));
        recent.findViewById(R.id.delete).performClick();
        // After the delete the cleared box has no row for the result left.
        assertEquals(null, rowWithText(list, "Night Stories"));
    }

    /** Waits for the grid's channels, then opens the first: the channel id it starts. */
    private static String openFirstOf(android.app.Activity activity, RecyclerView grid, int count) {
        Wait.until("channels listed", () -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == count);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        grid.getChildAt(0).findViewById(R.id.channel_card).performClick();
        return shadowOf(activity).getNextStartedActivity().getStringExtra("channel_id");
    }

    @Test
    public void aLanguagesPremiumChannelsAreListed() throws Exception {
        // c40 is a premium channel in language 5, which the list opened with language 5 is
        // expected to show as its only item.
        BackendServer.start().store.addChannel("c40", "Kathaigal", "Tamil stories.", 5, 1, 8).put("premium", 1);
        // The grid's query joins the categories the home feed preloads.
        sync.DataPreloader.preload(context);
        ChannelListActivity activity = Robolectric.buildActivity(ChannelListActivity.class,
                new Intent(context, ChannelListActivity.class).putExtra("title", "Tamil").putExtra("language", 5)).setup().get();
        assertEquals("c40", openFirstOf(activity, activity.findViewById(R.id.grid_rv), 1));
    }

    @Test
    public void aUsersSubscribedChannelsAreListed() throws Exception {
        // The backend records user 42 as subscribed to c3, the user id the list is then opened
        // for.
        BackendServer.start().store.subscribe(42L, "c3", true);
        SubscribedChannelListActivity activity = Robolectric.buildActivity(SubscribedChannelListActivity.class,
                new Intent(context, SubscribedChannelListActivity.class).putExtra(SubscribedChannelListActivity.USER_ID_EXTRA, 42L)).setup().get();
        assertEquals("c3", openFirstOf(activity, activity.findViewById(R.id.channel_view_list), 1));
    }

    @Test
    public void myChannelsListsTheUsersChannelsAndOpensOne() {
        MyChannelsActivity activity = Robolectric.buildActivity(MyChannelsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.sectionRecyclerView);
        Wait.until("channels listed", () -> rowWithText(list, "Night Stories") != null && rowWithText(list, "Kahaniyan") != null);
        // Kahaniyan is expected to open channel c3.
        rowWithText(list, "Kahaniyan").performClick();
        assertEquals("c3", shadowOf(activity).getNextStartedActivity().getStringExtra("channel_id"));
    }

    @Test
    public void theDownloadsListShowsADownloadedChannelAndDeletesAll() throws Exception {
        // The channel rows are stored first, so the downloads list can group the inserted download
        // under c1.
        loadMyChannels(context);
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(context.getExternalFilesDir("downloads") + "/track_100.mp4", "rw")) {
            // A file set to 150,000,000 bytes; the storage bar is expected to read 150, the size
            // in millions of bytes.
            file.setLength(150_000_000L);
        }
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("download_id", 1L);
        row.put("track_id", 100);
        row.put("title", "The Lighthouse");
        row.put("channel_id", "c1");
        row.put("state", android.app.DownloadManager.STATUS_SUCCESSFUL);
        row.put("progress", 100);
        row.put("duration", 60000);
        row.put("path", context.getExternalFilesDir("downloads") + "/track_100.mp4");
        // The download is inserted as finished at 100 percent, pointing at the file just sized.
        context.getContentResolver().insert(com.obnonex.www.obnonex.data.ObnonexContract.DownloadedTrack.CONTENT_URI, row);

        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.downloaded_track_list);
        Wait.until("channel listed", () -> list.getAdapter().getItemCount() == 1);
        android.widget.ProgressBar used = activity.findViewById(R.id.progress_bar);
        assertEquals(150, used.getProgress());
        // Delete-all runs from the options menu; afterwards the list is empty and the placeholder
        // shows.
        shadowOf(activity).clickMenuItem(R.id.delete_all_tracks);
        Wait.until("downloads deleted", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_offline_placeholder).getVisibility());
    }

    @Test
    public void theCategoryPickerListsTheCategoriesOfItsFlagAndReturnsTheChosenOne() {
        // Two badges: Stories with height 11 and order 4, Music with height 12 and order 1.
        java.util.List<app.data.Badge> rows = new java.util.ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            app.data.Badge b = new app.data.Badge();
            b.setHeight(10 + i);
            b.setTitle(i == 1 ? "Stories" : "Music");
            b.setOrder(i == 1 ? 4 : 1);
            rows.add(b);
        }
        com.obnonex.www.obnonex.db.ObnonexDatabase.getDatabaseExecutor().execute(() ->
                com.obnonex.www.obnonex.db.ObnonexDatabase.getInstance(context).getAiCharacterDao().insertAll(rows));
        SelectCategoryActivity activity = Robolectric.buildActivity(SelectCategoryActivity.class,
                new Intent(context, SelectCategoryActivity.class).putExtra("category_flag_bit", 2)).setup().get();
        RecyclerView list = activity.findViewById(R.id.category_list);
        Wait.until("category listed", () -> rowWithText(list, "Stories") != null);
        // With flag bit 2 only one of the two badges is listed, Stories.
        assertEquals(1, list.getAdapter().getItemCount());
        rowWithText(list, "Stories").performClick();
        // The returned category id is 11, the height set on Stories (10 + 1).
        assertEquals(11, shadowOf(activity).getResultIntent().getIntExtra("category_id", 0));
        assertEquals("Stories", shadowOf(activity).getResultIntent().getStringExtra("category_name"));
    }

    @Test
    public void theChannelPickerSetsTheRecordingsChannel() {
        loadMyChannels(context);
        // A draft with no channel yet, found later by its path /r.m4a.
        android.content.ContentValues draft = new android.content.ContentValues();
        draft.put("title", "Draft");
        draft.put("path", "/r.m4a");
        draft.put("duration", 1000);
        draft.put("music_id", 0);
        draft.put("state", 0);
        draft.put("created_ts", 1);
        context.getContentResolver().insert(com.obnonex.www.obnonex.data.ObnonexContract.RecordingDraft.CONTENT_URI, draft);
        SelectCategoryActivity host = Robolectric.buildActivity(SelectCategoryActivity.class).setup().get();
        FilterBottomSheet sheet = new FilterBottomSheet();
        android.os.Bundle args = new android.os.Bundle();
        // The sheet is told which draft it edits by the recording path.
        args.putString("recording_path", "/r.m4a");
        sheet.setArguments(args);
        sheet.show(host.getSupportFragmentManager(), "channel");
        // Idling the main looper runs the fragment transaction so the sheet's view exists before
        // it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = sheet.getView().findViewById(R.id.channel_list);
        Wait.until("channel listed", () -> rowWithText(list, "Night Stories") != null);
        rowWithText(list, "Night Stories").performClick();
        // The choice is saved asynchronously, so the draft row is polled until its channel_id
        // reads c1.
        Wait.until("channel saved", () -> {
            android.database.Cursor c = com.obnonex.www.obnonex.db.ObnonexDatabase.getInstance(context).getOpenHelper()
                    .getReadableDatabase().query("SELECT channel_id FROM recording_draft WHERE path = ?", new Object[]{"/r.m4a"});
            boolean saved = c.moveToFirst() && "c1".equals(c.getString(0));
            c.close();
            return saved;
        });
    }

    /** Screens whose code fills the action bar have one: the owner's channel menu (hidden on another's), a station category's title. */
    @Test
    public void theOwnersChannelMenuAndAStationCategorysTitleShowInTheActionBar() {
        player = MediaPlayerServiceTest.bound(new Intent());
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(context, ChannelActivity.class).putExtra("channel_id", "c1")).setup().get();
        // The menu is read from the toolbar holding the action bar, since the channel page fills
        // it in its own code.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) channel.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        Wait.until("owner's items", () -> menu.findItem(R.id.channel_edit) != null && menu.findItem(R.id.channel_edit).isVisible());
        // upload_track shows together with channel_edit on the owner's page.
        assertEquals(true, menu.findItem(R.id.upload_track).isVisible());
        // Another's channel keeps them hidden.
        ChannelActivity others = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(context, ChannelActivity.class).putExtra("channel_id", "c2")).setup().get();
        // Idling the looper lets c2's page finish its menu setup before the hidden item is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(false, ((androidx.appcompat.widget.Toolbar) others.findViewById(androidx.appcompat.R.id.action_bar))
                .getMenu().findItem(R.id.channel_edit).isVisible());
        LiveStationListActivity stations = Robolectric.buildActivity(LiveStationListActivity.class,
                new Intent().putExtra("category", 3).putExtra("category_name", "Music")).setup().get();
        // The station list takes its title from the category_name extra.
        assertEquals("Music", stations.getSupportActionBar().getTitle());
    }

    /** The owner's Edit fills the form from the stored channel, so saving a new name keeps the rest. */
    @Test
    public void editingAChannelsNameKeepsItsOtherFields() throws Exception {
        // stored is the backend's own channel object, so the form's save shows up in it directly.
        JSONObject stored = ownChannelOnItsFeed("e1", "Old name", "Kept words.", 2, 3);
        ChannelCreateEditActivity form = editForm("e1");
        TextView name = form.findViewById(R.id.channel_name);
        name.setText("New name");
        form.findViewById(R.id.save).performClick();
        Wait.until("the channel renamed", () -> "New name".equals(stored.optString("name")));
        assertEquals("Kept words.", stored.optString("description"));
        assertEquals(2, stored.optInt("language"));
        assertEquals(3, stored.optInt("category"));
        // The config is kept as a JSON string, so it is parsed again to read the feed URL it still
        // holds.
        assertEquals("https://feeds.example/e1.xml", new JSONObject(stored.getString("config")).getString("rss_feed_url"));
    }

    /** A channel of a newly signed-in owner, on the RSS feed https://feeds.example/{id}.xml; the player its page binds. */
    private JSONObject ownChannelOnItsFeed(String id, String name, String description, int language, int category) throws Exception {
        // Binds the player the channel page needs and signs in a fresh owner, whose id the new
        // channel is given so that the page shows its owner's menu.
        player = MediaPlayerServiceTest.bound(new Intent());
        long owner = app.profile.FollowTest.signIn("Chan", "Owner").id;
        return BackendServer.start().store.addChannel(id, name, description, language, category, owner)
                .put("config", "{\"rss_feed_url\":\"https://feeds.example/" + id + ".xml\"}");
    }

    /** The owner's channel page, Edit: the form, filled from the stored channel. */
    private ChannelCreateEditActivity editForm(String channelId) {
        // Opens the channel page, waits until the owner's Edit item is visible, clicks it and
        // builds the form from the intent it starts, returning once the name field has text.
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(context, ChannelActivity.class).putExtra("channel_id", channelId)).setup().get();
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) channel.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        Wait.until("owner's items", () -> menu.findItem(R.id.channel_edit) != null && menu.findItem(R.id.channel_edit).isVisible());
        shadowOf(channel).clickMenuItem(R.id.channel_edit);
        ChannelCreateEditActivity form = Robolectric.buildActivity(ChannelCreateEditActivity.class,
                shadowOf(channel).getNextStartedActivity()).setup().get();
        TextView name = form.findViewById(R.id.channel_name);
        Wait.until("the form filled", () -> name.getText().length() > 0);
        return form;
    }

    /** Feed settings opens on the channel's RSS feed; a Tue+Thu 07 AM schedule chosen there replaces it. */
    @Test
    public void feedSettingsShowsTheChannelsFeedAndANewScheduleReplacesIt() throws Exception {
        JSONObject stored = ownChannelOnItsFeed("e2", "Maker Notes", "Notes.", 1, 1);
        ChannelCreateEditActivity form = editForm("e2");
        form.findViewById(R.id.feed_settings).performClick();
        Intent open = shadowOf(form).getNextStartedActivity();
        ChannelPreferenceActivity settings = Robolectric.buildActivity(ChannelPreferenceActivity.class, open).setup().get();
        TextView url = settings.findViewById(R.id.rss_url);
        // The feed option starts selected and its URL field shown, since the channel holds an RSS
        // feed.
        assertTrue(url.isShown() && ((android.widget.RadioButton) settings.findViewById(R.id.add_rss_radio)).isChecked());
        assertEquals("https://feeds.example/e2.xml", url.getText().toString());
        settings.findViewById(R.id.add_schedule_radio).performClick();
        ViewGroup days = settings.findViewById(R.id.scheduled_days);
        // Days 1 and 3 are clicked, and the schedule saved is expected to list weekdays 1 and 3.
        days.getChildAt(1).performClick();
        days.getChildAt(3).performClick();
        ((android.widget.Spinner) settings.findViewById(R.id.hours)).setSelection(7);
        ((android.widget.Spinner) settings.findViewById(R.id.time_format)).setSelection(2);
        settings.findViewById(R.id.save).performClick();
        // The settings result is delivered to the form by hand, as if the screen had closed and
        // returned it.
        shadowOf(form).receiveResult(open, android.app.Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        form.findViewById(R.id.save).performClick();
        Wait.until("the schedule stored", () -> stored.optString("config").contains("schedule"));
        JSONObject config = new JSONObject(stored.getString("config"));
        // Saving a schedule drops the RSS URL from the config, leaving only the schedule object.
        assertEquals(false, config.has("rss_feed_url"));
        assertEquals("{\"hours\":[7],\"weekdays\":[1,3]}", config.getJSONObject("schedule").toString());
        form.findViewById(R.id.feed_settings).performClick();
        // Reopening Feed settings passes the saved hour 7 back to the picker.
        assertEquals(7, shadowOf(form).getNextStartedActivity().getIntExtra("hours", -1));
    }
}
