/*
 * Sends drafts through RecordingUploader and the screens around it against the backend server.
 * Checks cover the local track table, the server's store, progress, toasts and dialogs.
 * draftWithCaption writes a small file and a draft captioned and tied to channel c1, and
 * localTracks counts local tracks with a given title. Most tests sign in, upload, poll until the
 * track appears locally, then inspect the backend or open UserActivity through profile. The
 * signed-out tests cover the refusal and the sign-in dialog, and every test signs out afterwards.
 */
package com.obnonex.www.obnonex.recording;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.media3.session.MediaLibraryService;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.AuthDialogFragment;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.MainActivityTest;
import com.obnonex.www.obnonex.MediaMetadataActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.UserActivity;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.player.MediaPlayerServiceTest;
import com.obnonex.www.obnonex.util.NetworkClientTest;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import app.db.detail.RecordingUploader;
import app.profile.FollowTest;
import standin.BackendServer;
import standin.Store;
import app.track.ChannelTracksApi;
import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class RecordingUploadTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        // Signs out after each test so the next one starts without a user.
        new FollowTest().signOut();
    }

    /**
     * The file is named after the caption and holds four bytes so there is something to upload;
     * saveDraft adds the row, then the caption goes into title and channel_id is set to c1. Two
     * drafts with the same caption would share one file and path.
     */
    private String draftWithCaption(String caption) throws Exception {
        File file = new File(context.getFilesDir(), caption + ".m4a");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        RecordingDraftsTest.saveDraft(context, file.getPath());
        ContentValues values = new ContentValues();
        values.put("title", caption);
        values.put("channel_id", "c1");
        context.getContentResolver().update(ObnonexContract.RecordingDraft.CONTENT_URI, values, "path = ?",
                new String[]{file.getPath()});
        return file.getPath();
    }

    /**
     * Counts rows in the local track table with this title; the uploads below wait for it to reach
     * one.
     */
    private int localTracks(String title) {
        try (Cursor c = ObnonexDatabase.getInstance(context).getOpenHelper().getReadableDatabase()
                .query("SELECT channel_id FROM track WHERE title = ?", new Object[]{title})) {
            return c.getCount();
        }
    }

    @Test
    public void publishedRecordingBecomesATrackOfItsChannel() throws Exception {
        RecordingDraftsTest.loadMusic(context);
        BackendServer server = BackendServer.start();
        FollowTest.signIn("Ada", "Lovelace");
        // A fresh ProgressBar lets the test watch the uploader show and then hide progress.
        ProgressBar progress = new ProgressBar(context);

        RecordingUploader.uploadRecording(context, draftWithCaption("Owl song"), progress);

        // Progress is visible as soon as the call returns, and hidden once the track is stored
        // locally.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> localTracks("Owl song") == 1);
        assertEquals(View.GONE, progress.getVisibility());
        // Exactly one backend track carries both the caption and channel c1.
        assertEquals(1, server.store.tracks.values().stream()
                .filter(t -> t.optString("title").equals("Owl song") && t.optString("channel_id").equals("c1")).count());
    }

    /** Turning the screen while publishing recreates the channel screen: the recording is still sent once. */
    @Test
    public void aRecreatedChannelScreenPublishesTheRecordingOnce() throws Exception {
        RecordingDraftsTest.loadMusic(context);
        BackendServer server = BackendServer.start();
        FollowTest.signIn("Ed", "Turner");
        // Binds the player service for the channel screen's lifetime; both are destroyed at the
        // end.
        ServiceController<MediaPlayerService> player = MediaPlayerServiceTest.bound(new Intent());
        // ChannelActivity receives channel c1 and the draft's path, and publishes the draft.
        ActivityController<ChannelActivity> channel = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(context, ChannelActivity.class).putExtra("channel_id", "c1")
                        .putExtra("recording_path", draftWithCaption("Turned song"))).setup();

        // The wait accepts one or more local rows, so the count that matters is the backend's.
        channel.recreate();
        waitFor(() -> localTracks("Turned song") >= 1);
        // Lets outstanding network calls finish, so any second upload would already be in the
        // store when counted.
        NetworkClientTest.settle();
        assertEquals(1, server.store.tracks.values().stream()
                .filter(t -> t.optString("title").equals("Turned song")).count());
        channel.destroy();
        player.destroy();
    }

    /** With no channel the recording is the user's own track, and the channels' track lists still answer. */
    @Test
    public void aRecordingWithNoChannelLeavesTheChannelListsWhole() throws Exception {
        RecordingDraftsTest.loadMusic(context);
        FollowTest.signIn("Bo", "Singer");
        String path = draftWithCaption("Solo song");
        ContentValues noChannel = new ContentValues();
        // Sets channel_id to null, so the draft has no channel.
        noChannel.putNull("channel_id");
        context.getContentResolver().update(ObnonexContract.RecordingDraft.CONTENT_URI, noChannel, "path = ?", new String[]{path});

        RecordingUploader.uploadRecording(context, path, new ProgressBar(context));
        waitFor(() -> localTracks("Solo song") == 1);
        // loading starts visible and error starts hidden; loading turning GONE marks the fetch as
        // done, and error still GONE means the c1 track list loaded.
        View loading = new View(context);
        View error = new View(context);
        error.setVisibility(View.GONE);
        ChannelTracksApi.fetchChannelTracks(context, new JSONObject().put("channel_id", "c1"), null, loading, error);
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, error.getVisibility());
    }

    /** A new user's profile opens without "Upload complete"; once their first recording is in, it says so. */
    @Test
    public void theProfileSaysUploadCompleteOnlyAfterTheFirstUpload() throws Exception {
        RecordingDraftsTest.loadMusic(context);
        Store.User me = FollowTest.signIn("Cy", "Newcomer");
        // Binds the player service with the media library interface intent, and destroys it at the
        // end.
        ServiceController<MediaPlayerService> player = MediaPlayerServiceTest.bound(new Intent(MediaLibraryService.SERVICE_INTERFACE));
        ActivityController<UserActivity> before = profile(me);
        // Runs pending main-thread work so any dialog the profile posts would already be showing
        // before the check that there is none.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        before.destroy();

        // This user's first upload; only after it does the profile show the congratulation.
        RecordingUploader.uploadRecording(context, draftWithCaption("First song"), new ProgressBar(context));
        waitFor(() -> localTracks("First song") == 1);
        ActivityController<UserActivity> after = profile(me);
        // The dialog appears some time after the profile loads, so the test polls; its message is
        // first_upload_congrats.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.first_upload_congrats),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Play only closes the dialog: the profile stays.
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, running the main looper settles the dismissal before checking
        // that the profile is still open.
        ShadowLooper.idleMainLooper();
        assertFalse(after.get().isFinishing());
        after.destroy();
        player.destroy();
    }

    /** "Upload complete" is the uploader's notice: not for another viewer, and once, not after the Me tab. */
    @Test
    public void theUploadNoticeIsTheUploadersOnceOnly() throws Exception {
        RecordingDraftsTest.loadMusic(context);
        BackendServer server = BackendServer.start();
        Store.User me = FollowTest.signIn("Di", "Debut");
        ServiceController<MediaPlayerService> player = MediaPlayerServiceTest.bound(new Intent(MediaLibraryService.SERVICE_INTERFACE));
        RecordingUploader.uploadRecording(context, draftWithCaption("Debut song"), new ProgressBar(context));
        waitFor(() -> localTracks("Debut song") == 1);
        // Adds and signs in a second user; their visit to the uploader's profile shows no dialog.
        FollowTest.signIn(context, server, server.store.addUser("Vi", "Visitor"));
        ActivityController<UserActivity> visit = profile(me);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        visit.destroy();

        // Back as the uploader, the profile shows the dialog.
        FollowTest.signIn(context, server, me);
        ActivityController<UserActivity> mine = profile(me);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        mine.destroy();
        // Clears Robolectric's record of dialogs, so getLatestDialog reports only later ones.
        ShadowDialog.reset();
        // Opening the Me tab sets the user's flags column to 0, which the test polls for; after
        // that the profile shows no dialog.
        MainActivityTest.meTab();
        waitFor(() -> { try (Cursor c = ObnonexDatabase.getInstance(context).getOpenHelper().getReadableDatabase()
                .query("SELECT flags FROM user WHERE user_id = ?", new Object[]{me.id})) { return c.moveToFirst() && c.getInt(0) == 0; } });
        ActivityController<UserActivity> again = profile(me);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
        again.destroy();
        player.destroy();
    }

    /** The user's profile page, once its header shows their name. */
    private ActivityController<UserActivity> profile(Store.User user) throws Exception {
        ActivityController<UserActivity> page = Robolectric.buildActivity(UserActivity.class,
                new Intent(context, UserActivity.class).putExtra("user_id", user.id)).setup();
        RecyclerView list = page.get().findViewById(R.id.recyclerView);
        waitFor(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            View art = list.findViewById(R.id.featured_artwork_image);
            return art != null && (user.firstName + " " + user.lastName).equals(String.valueOf(art.getContentDescription()));
        });
        return page;
    }

    @Test
    public void refusedUploadShowsTheBackendsMessage() throws Exception {
        RecordingDraftsTest.loadMusic(context);
        // No sign-in here, so the backend refuses the upload: its message reaches a toast,
        // progress hides and no local track is stored.
        ProgressBar progress = new ProgressBar(context);

        RecordingUploader.uploadRecording(context, draftWithCaption("Lost song"), progress);

        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please sign in to publish", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(0, localTracks("Lost song"));
    }

    @Test
    public void signedOutPostAsksToSignIn() throws Exception {
        RecordingDraftsTest.loadMusic(context);
        String path = draftWithCaption("Quiet song");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MediaMetadataActivity editor = Robolectric.buildActivity(MediaMetadataActivity.class,
                new Intent().putExtra("recording_path", path)).setup().get();
        EditText title = editor.findViewById(R.id.title);
        // Waits for the editor to load the caption into the title field before posting.
        waitFor(() -> title.getText().length() > 0);

        // Signed out, Post opens an AuthDialogFragment under AUTH_TAG and starts no activity.
        shadowOf(editor).clickMenuItem(R.id.post);
        waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("AUTH_TAG") != null);

        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("AUTH_TAG") instanceof AuthDialogFragment);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
