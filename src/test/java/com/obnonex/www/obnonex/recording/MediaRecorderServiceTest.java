/*
 * Drives MediaRecordActivity's buttons and feeds each command the screen sends into a
 * MediaRecorderService built by the test. Recording, pausing, resuming, finishing and discarding
 * all run on Robolectric's main looper. Binding is routed to that same service instance, so the
 * screen and the commands share its state. Each test then checks which state panel is visible, the
 * next started activity and the recording_draft rows. The posting test follows the draft through
 * MediaMetadataActivity and UserActivity to the backend server's store, and the @After step signs
 * out and calls Db.reset for the next test.
 */
package com.obnonex.www.obnonex.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.MediaMetadataActivity;
import com.obnonex.www.obnonex.MediaRecordActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.UserActivity;
import com.obnonex.www.obnonex.Wait;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.profile.FollowTest;
import standin.BackendServer;

/** The recorder screen drives MediaRecorderService; Robolectric's MediaRecorder is the device. */
@RunWith(RobolectricTestRunner.class)
public class MediaRecorderServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created once per test instance; the screen receives the binder from its onBind, and tap
     * hands it every command intent.
     */
    private final ServiceController<MediaRecorderService> service =
            Robolectric.buildService(MediaRecorderService.class).create();
    private MediaRecordActivity screen;

    @Before
    public void openRecorder() throws Exception {
        // Starts the backend server the app talks to during these tests.
        BackendServer.start();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Maps binding to MediaRecorderService onto this controller's binder, so the screen binds
        // to the same service the test sends commands to.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaRecorderService.class), service.get().onBind(null));
        // Opened last, once the permission and the binding are in place.
        screen = Robolectric.buildActivity(MediaRecordActivity.class).setup().get();
    }

    @After
    public void signOut() throws Exception {
        // Signs out and resets the database so drafts and sign-in from one test do not reach the
        // next.
        new FollowTest().signOut();
        com.obnonex.www.obnonex.db.Db.reset();
    }

    /** Taps a button; the service gets the command the screen sent (not the binding) and runs 300 ms. */
    private void tap(int button) {
        screen.findViewById(button).performClick();
        Intent sent;
        // Skips started-service intents without an action and keeps the first one with an action;
        // each tapped button must start such an intent.
        do {
            sent = shadowOf(app).getNextStartedService();
        } while (sent.getAction() == null);
        // Delivers that intent as a start command with flags 0 and start id 1.
        service.withIntent(sent).startCommand(0, 1);
        // Advancing the main looper's clock by 300 ms lets posted and delayed work, such as the
        // screen's state change, run before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private int shown(int view) {
        return screen.findViewById(view).getVisibility();
    }

    /**
     * Reads the state and type of the draft saved at path, at column indexes 0 and 1.
     */
    private Cursor draft(String path) {
        return ObnonexDatabase.getInstance(app).getOpenHelper().getReadableDatabase()
                .query("SELECT state, type FROM recording_draft WHERE path = ?", new Object[]{path});
    }

    @Test
    public void recordPauseResumeAndDoneSaveADraftAndOpenTheMetadataScreen() {
        tap(R.id.record);
        // Record shows the recording panel, stop shows the pause panel, and resume returns to the
        // recording panel.
        assertEquals(View.VISIBLE, shown(R.id.recording_state));
        tap(R.id.stop);
        assertEquals(View.VISIBLE, shown(R.id.pause_state));
        tap(R.id.resume);
        assertEquals(View.VISIBLE, shown(R.id.recording_state));
        // Each tap advances the clock 300 ms, so about 900 ms have passed here, under one second,
        // which shows as 0:00.
        assertEquals("0:00", ((TextView) screen.findViewById(R.id.duration)).getText().toString());
        tap(R.id.done);

        // Done returns the screen to its default view and opens the metadata screen for the saved
        // file.
        assertEquals(View.VISIBLE, shown(R.id.recorder_default_view));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaMetadataActivity.class.getName(), next.getComponent().getClassName());
        try (Cursor c = draft(next.getStringExtra("recording_path"))) {
            assertTrue(c.moveToFirst());
            // State 4 and type 1 are also the values RecordingDraftsTest.saveDraft writes for a
            // draft from the recorder.
            assertEquals(4, c.getInt(0));
            assertEquals(1, c.getInt(1));
        }
    }

    @Test
    public void discardLeavesNoDraft() {
        tap(R.id.record);
        tap(R.id.stop);
        // Discard after stop returns to the default view, starts no activity and leaves the draft
        // table empty.
        tap(R.id.discard);

        assertEquals(View.VISIBLE, shown(R.id.recorder_default_view));
        assertNull(shadowOf(app).getNextStartedActivity());
        try (Cursor c = ObnonexDatabase.getInstance(app).getOpenHelper().getReadableDatabase()
                .query("SELECT path FROM recording_draft")) {
            assertEquals(0, c.getCount());
        }
    }

    /** Done, a caption and Post upload the recording: its draft joins the music list the recorder loaded. */
    @Test
    public void aCaptionedRecordingIsPosted() throws Exception {
        BackendServer server = BackendServer.start();
        // Signs in a new user so that Post uploads instead of asking to sign in.
        FollowTest.signIn("Rec", "Order");
        tap(R.id.record);
        // Record then done, with no pause in between, also saves a draft and opens the metadata
        // screen.
        tap(R.id.done);
        Intent next = shadowOf(app).getNextStartedActivity();
        String path = next.getStringExtra("recording_path");
        // Robolectric's recorder writes no audio; the device's bytes stand in.
        Files.write(Paths.get(path), new byte[]{1, 2, 3, 4});
        // Registers a 65000 ms length for the path so Robolectric's MediaPlayer can prepare the
        // file when the editor plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MediaMetadataActivity editor = Robolectric.buildActivity(MediaMetadataActivity.class, next).setup().get();
        RecyclerView music = editor.findViewById(R.id.music_list);
        // Waits for two rows in the music list, so the screen has finished loading before the
        // title is typed.
        Wait.until("the music list", () -> music.getAdapter().getItemCount() == 2);
        ((EditText) editor.findViewById(R.id.title)).setText("Fresh song");
        shadowOf(editor).clickMenuItem(R.id.post);

        // Builds UserActivity from the intent that Post started.
        Robolectric.buildActivity(UserActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Passes once the backend store holds a track titled Fresh song.
        Wait.until("the upload", () -> server.store.tracks.values().stream()
                .anyMatch(t -> "Fresh song".equals(t.optString("title"))));
    }
}
