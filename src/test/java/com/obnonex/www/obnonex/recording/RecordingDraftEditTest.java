/*
 * Opens RecordingDraftEditActivity on one saved draft and checks what it shows and saves. The
 * @Before step loads the two music rows and inserts a draft with a caption, channel c1 and
 * language 2. It also adds channel c1 and registers playback lengths for the draft and the
 * backend's calm.mp3, then waits until the channel name and both music rows are on screen. Tests
 * tap views and read the draft back through RecordingDraftsTest.draft, polling with Wait.until
 * where saving lags. The @After step closes the screen before deleting the draft and channel rows.
 */
package com.obnonex.www.obnonex.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.RecordingDraftEditActivity;
import com.obnonex.www.obnonex.Wait;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.profile.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class RecordingDraftEditTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The draft's file path, set in openDraft and used as its key both in the database and in the
     * intent.
     */
    private String path;
    /**
     * Kept so close can run the activity down through pause, stop and destroy.
     */
    private ActivityController<RecordingDraftEditActivity> controller;
    private RecordingDraftEditActivity editor;

    /** A draft of 1:05 in English for channel c1, captioned "Owl song", opened in the editor. */
    @Before
    public void openDraft() throws Exception {
        RecordingDraftsTest.loadMusic(context);
        // The file is never written; the editor only needs the path to find the draft and to match
        // the MediaPlayer length registered below.
        path = RecordingDraftsTest.saveDraft(context, context.getFilesDir() + "/owl.m4a");
        ContentValues values = new ContentValues();
        values.put("title", "Owl song");
        values.put("channel_id", "c1");
        // Language 2 is the value the editor shows as English.
        values.put("language", 2);
        context.getContentResolver().update(ObnonexContract.RecordingDraft.CONTENT_URI, values, "path = ?", new String[]{path});
        // A fresh channel: the app's start-up purge (on the database executor) drops channels over 30 days old.
        ObnonexDatabase.getInstance(context).getOpenHelper().getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO channel (channel_id, name, img_url, creator, time_created) VALUES (?, ?, '', 1, ?)",
                new Object[]{"c1", "Night Stories", System.currentTimeMillis()});
        // 65000 ms shows as 1:05 in the duration view.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
        // Builds the URL of calm.mp3 on the backend server and registers a 30000 ms length for it,
        // so the music can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(standin.BackendServer.start().store.url("/audio/calm.mp3")),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The editor finds its draft by recording_path.
        controller = Robolectric.buildActivity(RecordingDraftEditActivity.class,
                new Intent().putExtra("recording_path", path)).setup();
        editor = controller.get();
        // The channel name and the two music rows load asynchronously, so every test starts only
        // after both are in.
        Wait.until("the draft", () -> text(R.id.recording_entity_name).length() > 0 && musicList().getChildCount() == 2);
    }

    /** The database outlives the test: the draft and the channel go, for the tests that count rows. */
    @After
    public void close() {
        // Runs the screen through the rest of its lifecycle first, then deletes the draft and
        // channel c1 by their keys.
        controller.pause().stop().destroy();
        SupportSQLiteDatabase db = ObnonexDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM recording_draft WHERE path = ?", new Object[]{path});
        db.execSQL("DELETE FROM channel WHERE channel_id = ?", new Object[]{"c1"});
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * Measures and lays out on each call, at 480 by 200, so the rows exist as children and
     * getChildAt works after any change.
     */
    private RecyclerView musicList() {
        RecyclerView list = editor.findViewById(R.id.music_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 200);
        return list;
    }

    @Test
    public void showsTheSavedDraft() {
        assertEquals("Owl song", text(R.id.recording_caption));
        assertEquals("1:05", text(R.id.duration));
        assertEquals("English", text(R.id.language));
        assertEquals("Night Stories", text(R.id.recording_entity_name));
        // The draft was saved with music_id 0, and the selection shows on the second row.
        assertTrue(musicList().getChildAt(1).isSelected());
    }

    @Test
    public void playsAndPausesTheDraft() {
        View play = editor.findViewById(R.id.play);
        View pause = editor.findViewById(R.id.pause);
        // Playback starts on open, so pause is shown first; each tap swaps which of the two
        // buttons is visible.
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.VISIBLE, pause.getVisibility());
    }

    @Test
    public void pickedMusicIsSavedAndPlayed() throws Exception {
        // Taps the first row's music_box rather than the row itself.
        musicList().getChildAt(0).findViewById(R.id.music_box).performClick();
        Wait.until("the picked music", () -> musicList().getChildAt(0).isSelected());
        try (Cursor c = RecordingDraftsTest.draft(context, path)) {
            // Column 1 is music_id, which becomes 1 once the first row is picked.
            assertEquals(1, c.getInt(1));
        }
        View pause = editor.findViewById(R.id.pause);
        // Picking music also sets playback going, so pause becomes visible.
        Wait.until("playing", () -> pause.getVisibility() == View.VISIBLE);
    }

    @Test
    public void typedCaptionIsSaved() throws Exception {
        ((EditText) editor.findViewById(R.id.recording_caption)).setText("Owl song at dawn");
        // Polls because the typed caption reaches the database some time after setText; column 0
        // is the title.
        Wait.until("the saved caption", () -> {
            try (Cursor c = RecordingDraftsTest.draft(context, path)) {
                return c.getString(0).equals("Owl song at dawn");
            }
        });
    }

    @Test
    public void publishNeedsACaptionThenOpensTheChannel() {
        ((EditText) editor.findViewById(R.id.recording_caption)).setText("");
        editor.findViewById(R.id.publish).performClick();
        assertEquals(context.getString(R.string.caption_missing), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // Signs user 7 in before the second attempt; with a caption and a user, publish opens
        // ChannelActivity with the draft's path and channel c1 and finishes the editor.
        UserProfile.saveUser(context, 7, "", "Ada", "Lovelace", "", "");
        ((EditText) editor.findViewById(R.id.recording_caption)).setText("Owl song");
        editor.findViewById(R.id.publish).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(path, started.getStringExtra("recording_path"));
        assertEquals("c1", started.getStringExtra("channel_id"));
        assertTrue(editor.isFinishing());
    }
}
