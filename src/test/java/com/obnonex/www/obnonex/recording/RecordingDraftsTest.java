/*
 * Provides the draft helpers the other recording tests share, and runs one test through a draft's
 * whole life. saveDraft writes a row shaped like a fresh recorder draft and draft reads back its
 * title and music_id. loadMusic fills the music table from the backend server before any screen
 * needs it. The test lists the draft in MediaDraftActivity, opens it in MediaMetadataActivity and
 * sets a title and music. It checks that both were saved once the editor is destroyed, then
 * deletes the draft through its options menu.
 */
package com.obnonex.www.obnonex.recording;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.MediaDraftActivity;
import com.obnonex.www.obnonex.MediaMetadataActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.ObnonexContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import app.db.detail.MusicListLoader;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RecordingDraftsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Inserts a draft the way the recorder saves one: no caption, no music. */
    static String saveDraft(Context context, String path) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("duration", 65000);
        values.put("state", 4);
        values.put("created_ts", System.currentTimeMillis());
        values.put("title", "");
        values.put("music_id", 0);
        values.put("type", 1);
        // Inserts through the content provider at RecordingDraft.CONTENT_URI.
        context.getContentResolver().insert(ObnonexContract.RecordingDraft.CONTENT_URI, values);
        return path;
    }

    /**
     * Returns the draft at path already moved to its first row, with title at index 0 and music_id
     * at 1; the caller closes it, and reads throw if no row matched.
     */
    static Cursor draft(Context context, String path) {
        Cursor c = context.getContentResolver().query(ObnonexContract.RecordingDraft.CONTENT_URI,
                new String[]{"Recording_Draft.title", "Recording_Draft.music_id"}, "path = ?", new String[]{path}, null);
        c.moveToFirst();
        return c;
    }

    /**
     * Starts the backend server, asks MusicListLoader to fetch the music list, and polls until the
     * music table holds exactly two rows; callers rely on that count.
     */
    static void loadMusic(Context context) throws Exception {
        BackendServer.start();
        MusicListLoader.fetchMusicList(context);
        waitFor(() -> {
            try (Cursor c = context.getContentResolver().query(ObnonexContract.Music.CONTENT_URI, null, null, null, null)) {
                return c.getCount() == 2;
            }
        });
    }

    @Test
    public void draftsAreListedEditedAndDeleted() throws Exception {
        loadMusic(context);
        // A path under a recordings folder; the file is never written, since the list and the
        // editor only need the row.
        String path = saveDraft(context, context.getFilesDir() + "/recordings/a.m4a");

        MediaDraftActivity list = Robolectric.buildActivity(MediaDraftActivity.class).setup().get();
        RecyclerView drafts = list.findViewById(R.id.recording_draft_list);
        // Waits for the one draft, then lays the list out so its row exists as a child to tap.
        waitFor(() -> drafts.getAdapter().getItemCount() == 1);
        drafts.measure(0, 0);
        drafts.layout(0, 0, 480, 800);
        drafts.getChildAt(0).performClick();
        // Tapping a draft opens MediaMetadataActivity, and the intent is kept to build that
        // editor.
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(MediaMetadataActivity.class.getName(), edit.getComponent().getClassName());

        // Lengths for the draft and calm.mp3 let Robolectric's MediaPlayer prepare both.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(standin.BackendServer.start().store.url("/audio/calm.mp3")),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        ActivityController<MediaMetadataActivity> editor = Robolectric.buildActivity(MediaMetadataActivity.class, edit).setup();
        ((EditText) editor.get().findViewById(R.id.title)).setText("Night walk");
        RecyclerView music = editor.get().findViewById(R.id.music_list);
        waitFor(() -> music.getAdapter().getItemCount() == 2);
        music.measure(0, 0);
        music.layout(0, 0, 480, 200);
        // Picks the first music row, which sets music_id to 1.
        music.getChildAt(0).performClick();
        // Destroys the editor before reading, so the title and music must already be in the
        // database by then.
        editor.pause().stop().destroy();
        try (Cursor c = draft(context, path)) {
            assertEquals("Night walk", c.getString(0));
            assertEquals(1, c.getInt(1));
        }

        // Opens the draft's options popup and fires its delete item straight on the DraftPopupMenu
        // listener; the list empties once the row is gone.
        drafts.getChildAt(0).findViewById(R.id.draft_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        ((DraftPopupMenu) popup).onMenuItemClick(popup.getMenu().findItem(R.id.draft_delete));
        waitFor(() -> drafts.getAdapter().getItemCount() == 0);
    }
}
