/*
 * Exercises the track screens against the BackendServer's store and the app's content provider:
 * moving a track, the offline list, the TrackOptionsFragment info sheet with its details dialog
 * and download action, and the coin unlock sheet. Each test picks the first stored track of
 * channel c1 and makes the app fetch or store that track's row. It opens the screen, in a bare
 * host activity when it is a fragment, and polls with Wait.until until the UI or the server store
 * shows the result. Tests that sign in sign out at their end.
 */
package com.obnonex.www.obnonex;

import static com.obnonex.www.obnonex.ChannelScreensTest.rowWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.downloader.MediaDownloaderSingleton;
import com.obnonex.www.obnonex.track.Track;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import app.profile.UserProfile;
import app.track.TrackAction;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TrackScreensTest {

    /** The first stand-in track of channel c1 (whose creator, like c3's, is user 7). */
    private static JSONObject firstTrackOf(String channelId) throws Exception {
        // start() is called again here only to reach the store; "first" means first in the
        // iteration order of the tracks map.
        for (JSONObject t : BackendServer.start().store.tracks.values()) {
            if (t.optString("channel_id").equals(channelId)) return t;
        }
        // Throwing instead of returning null makes a missing track fail the test at once.
        throw new AssertionError("no track in " + channelId);
    }

    @Test
    public void aTrackIsMovedToAnotherOfItsOwnersChannels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        // Signing in as user 7, the owner of c1 and c3, lets the move screen list both channels.
        app.profile.FollowTest.signIn(context, server, server.store.users.get(7L));
        JSONObject track = firstTrackOf("c1");
        int trackId = track.getInt("id");
        // The action carries the track id, channel c1 and owner 7; the remaining arguments are
        // empty strings or zero.
        TrackAction action = new TrackAction(trackId, "c1", 7L, track.getString("title"), "", trackId, "", "", 0);
        MoveTrackActivity activity = Robolectric.buildActivity(MoveTrackActivity.class,
                new Intent(context, MoveTrackActivity.class).putExtra(MoveTrackActivity.TRACK_EXTRA, action)).setup().get();
        RecyclerView list = activity.findViewById(R.id.move_track_channels_list_view);
        // Choosing "Kahaniyan" and pressing move returns c3 in the result intent, so this row is
        // c3's.
        Wait.until("my channels listed", () -> rowWithText(list, "Kahaniyan") != null);
        rowWithText(list, "Kahaniyan").findViewById(R.id.channel_box).performClick();
        activity.findViewById(R.id.move).performClick();

        assertEquals("c3", shadowOf(activity).getResultIntent().getStringExtra("channel_id"));
        // The result intent is set before the server has moved the track, so the store is polled.
        Wait.until("track moved", () -> "c3".equals(server.store.tracks.get(trackId).optString("channel_id")));
        new app.profile.FollowTest().signOut();
    }

    @Test
    public void theOfflineScreenListsADownloadAndRemovesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        ChannelScreensTest.loadMyChannels(context);
        JSONObject t = firstTrackOf("c1");
        // The URL is built from the track id; the 60000 ms duration and the channel name "Night
        // Stories" are given directly.
        MediaDownloaderSingleton.getInstance(context).downloadOfflineAudio(context, new Track(t.getInt("id"), "c1",
                null, t.getString("title"), "https://audio.example/a/" + t.getInt("id") + "/audio.mp4", 60000, null, "Night Stories"));

        OfflineActivity activity = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.offline_track_list);
        Wait.until("download listed", () -> rowWithText(list, t.optString("title")) != null);
        rowWithText(list, t.getString("title")).findViewById(R.id.offline_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called with item 0, which the test expects to remove the
        // download.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        Wait.until("download removed", () -> list.getAdapter().getItemCount() == 0);
        // With no rows left, the empty placeholder must be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_offline_placeholder).getVisibility());
    }

    /** The info sheet a channel page row opens, for the first track of c1, once its row is stored. */
    private static TrackOptionsFragment infoSheet(Context context, int trackId) {
        // Stores the track row that the sheet reads; null is passed as the last argument.
        app.track.ChannelTrackApi.fetchChannelTrack(context, trackId, null);
        androidx.appcompat.app.AppCompatActivity host = Robolectric.setupActivity(androidx.appcompat.app.AppCompatActivity.class);
        TrackOptionsFragment sheet = new TrackOptionsFragment(trackId);
        sheet.show(host.getSupportFragmentManager(), "info");
        // show() commits the fragment transaction asynchronously, so the main looper is idled
        // before getView is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView status = sheet.getView().findViewById(R.id.label_playing);
        // The status label shows the download text only once the sheet has bound a track with no
        // download, so this wait marks the sheet as ready.
        Wait.until("sheet bound", () -> context.getString(R.string.download).contentEquals(status.getText()));
        return sheet;
    }

    @Test
    public void theTrackInfoSheetOpensTheTracksDetails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        JSONObject track = firstTrackOf("c1");
        TrackOptionsFragment sheet = infoSheet(context, track.getInt("id"));
        androidx.fragment.app.FragmentManager host = sheet.getParentFragmentManager();
        // The options button adds TrackDialogFragment to the same manager under its simple class
        // name, which the test finds after idling.
        sheet.getView().findViewById(R.id.options).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TrackDialogFragment details = (TrackDialogFragment) host.findFragmentByTag(TrackDialogFragment.class.getSimpleName());
        TextView title = details.getView().findViewById(R.id.track_title);
        Wait.until("details bound", () -> track.optString("title").contentEquals(title.getText()));
        assertEquals("Night Stories", ((TextView) details.getView().findViewById(R.id.track_subtitle)).getText().toString());
    }

    @Test
    public void theTrackInfoSheetDownloadsTheTrack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        // A local profile for user 7 is saved before the download is requested.
        UserProfile.saveUser(context, 7, "", "Ada", "Lovelace", "", "");
        JSONObject track = firstTrackOf("c1");
        infoSheet(context, track.getInt("id")).getView().findViewById(R.id.button_labels).performClick();
        Wait.until("download stored as pending", () -> {
            android.database.Cursor row = context.getContentResolver().query(
                    com.obnonex.www.obnonex.data.ObnonexContract.DownloadedTrack.CONTENT_URI,
                    new String[]{"Downloaded_Track_v3.title", "Downloaded_Track_v3.state"},
                    "Downloaded_Track_v3.track_id = ?", new String[]{track.optString("id")}, null);
            // moveToFirst is false while no row exists yet, so the poll simply continues; the row
            // must also carry the track's title and the pending state.
            boolean stored = row.moveToFirst() && track.optString("title").equals(row.getString(0))
                    && row.getInt(1) == android.app.DownloadManager.STATUS_PENDING;
            row.close();
            return stored;
        });
        // Exactly one request reached the shadow DownloadManager.
        assertEquals(1, shadowOf((android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        // The finished download reaches the app's receiver, which moves the file into place.
        assertEquals(1, context.getPackageManager().queryBroadcastReceivers(new Intent(
                android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(context.getPackageName()), 0).size());
    }

    /** While the track downloads, the info sheet stays open and says so. */
    @Test
    public void theTrackInfoSheetStaysOpenWhileTheTrackDownloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        JSONObject track = firstTrackOf("c1");
        // A row with download_id 1 in the running state makes the track look mid-download before
        // the sheet opens.
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("download_id", 1L);
        row.put("track_id", track.getInt("id"));
        row.put("title", track.getString("title"));
        row.put("channel_id", "c1");
        row.put("state", android.app.DownloadManager.STATUS_RUNNING);
        row.put("duration", 60000);
        context.getContentResolver().insert(com.obnonex.www.obnonex.data.ObnonexContract.DownloadedTrack.CONTENT_URI, row);
        app.track.ChannelTrackApi.fetchChannelTrack(context, track.getInt("id"), null);
        androidx.appcompat.app.AppCompatActivity host = Robolectric.setupActivity(androidx.appcompat.app.AppCompatActivity.class);
        TrackOptionsFragment sheet = new TrackOptionsFragment(track.getInt("id"));
        // showNow commits at once, so getView is usable on the next line, unlike show() above.
        sheet.showNow(host.getSupportFragmentManager(), "info");
        TextView status = sheet.getView().findViewById(R.id.label_playing);
        Wait.until("sheet bound", () -> context.getString(R.string.downloading_dots).contentEquals(status.getText()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the looper has been idled, the sheet must still be added and its dialog still
        // showing.
        assertTrue(sheet.isAdded() && sheet.getDialog().isShowing());
    }

    /** With coins, the unlock sheet's own request (its track_ids as the app writes them) spends one. */
    @Test
    public void theCoinSheetUnlocksTheTrackWithACoin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        standin.Store.User reader = server.store.addUser("Cy", "Reader");
        // Credits the new reader with 3 coins before signing in.
        standin.PaymentRoutes.record(reader.id, 3, standin.PaymentRoutes.CREDIT, new JSONObject());
        app.profile.FollowTest.signIn(context, server, reader);
        int trackId = firstTrackOf("c1").getInt("id");
        app.track.ChannelTrackApi.fetchChannelTrack(context, trackId, null);
        // The fetch is asynchronous, so the provider is polled until the track row exists;
        // try-with-resources closes the cursor on each poll.
        Wait.until("the track stored", () -> {
            try (android.database.Cursor c = context.getContentResolver().query(com.obnonex.www.obnonex.data.ObnonexContract
                    .Track.CONTENT_URI, null, "track_id = ?", new String[]{String.valueOf(trackId)}, null)) {
                return c.getCount() > 0;
            }
        });
        java.util.concurrent.atomic.AtomicReference<Object> unlocked = new java.util.concurrent.atomic.AtomicReference<>();
        // The sheet reports the unlock through unlocked::set, so a non-null value means it
        // finished.
        UnlockCoinFragment sheet = new UnlockCoinFragment(unlocked::set);
        android.os.Bundle args = new android.os.Bundle();
        args.putInt("track_id", trackId);
        sheet.setArguments(args);
        sheet.show(Robolectric.setupActivity(androidx.appcompat.app.AppCompatActivity.class).getSupportFragmentManager(), "unlock");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView label = sheet.getView().findViewById(R.id.unlock_text);
        Wait.until("sheet bound", () -> context.getString(R.string.unlock_text).contentEquals(label.getText()));
        sheet.getView().findViewById(R.id.unlock_button).performClick();
        Wait.until("the unlock", () -> unlocked.get() != null);
        // 3 coins credited minus the one spent leaves 2.
        assertEquals(2, standin.PaymentRoutes.wallet(reader.id).coins);
        new app.profile.FollowTest().signOut();
    }
}
