/*
 * Checks importing audio from the device library. A media-store provider serves rows from a shared
 * MatrixCursor, and each test adds one row. Each test then opens MediaImportActivity, either
 * directly or with RecordingsFragment swapped in, and taps the first list row. It then inspects
 * the next started activity and the recording_draft table. The @Before step must run first, since
 * it rebuilds the cursor, registers the provider and signs a user in. A good pick hands the copied
 * file's path to MediaMetadataActivity as recording_path, and that path keys the draft row.
 */
package com.obnonex.www.obnonex.recording;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.MediaImportActivity;
import com.obnonex.www.obnonex.MediaMetadataActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.RecordingsFragment;
import com.obnonex.www.obnonex.SignInDialogFragment;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.profile.UserProfile;

/** Picking an audio file of the device's media store turns it into a draft. */
@RunWith(RobolectricTestRunner.class)
public class AudioImportTest {
    private static MatrixCursor songs;

    /** The device's media store, holding the rows put in songs. */
    public static class MediaStoreProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and sort order and returns the same cursor for
         * every query, so the screen sees exactly the rows a test added, in the order added.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return songs; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signedInWithSongs() {
        // Columns follow the MediaStore audio names: row id, file path, display name, duration in
        // milliseconds and size in bytes; every addRow below gives its values in this order.
        songs = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "duration", "_size"});
        // Registers the provider under the authority media, which the platform's MediaStore URIs
        // use, so the import screen's library queries land here.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // Grants the storage-read permission ahead of time, so each screen opens as if the user
        // had already allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Signs in user 7 so picks go straight to drafting; the signed-out test calls logout to
        // undo this.
        UserProfile.saveUser(context, 7, "", "Ada", "Lovelace", "", "");
    }

    /**
     * Opens the import screen with its default content and returns its audio library list once
     * that list holds the song.
     */
    private RecyclerView library() throws Exception {
        MediaImportActivity screen = Robolectric.buildActivity(MediaImportActivity.class).setup().get();
        return laidOut(screen.findViewById(R.id.audio_library_list));
    }

    /** The list once it holds its one song, laid out so its row can be tapped. */
    private static RecyclerView laidOut(RecyclerView list) throws Exception {
        // Polls until the adapter has loaded the cursor's single row, so each test must add
        // exactly one row before calling this.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Without a measure and layout pass a RecyclerView creates no child views, so
        // getChildAt(0) in the tests would return null; 480 by 800 leaves room for the one row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void pickedSongIsCopiedIntoADraft() throws Exception {
        File song = new File(context.getCacheDir(), "rain.mp3");
        Files.write(song.toPath(), new byte[]{5, 6, 7});
        // Duration 125000 ms is 2:05, well under the thirty-minute limit, and size 3 matches the
        // three bytes written above.
        songs.addRow(new Object[]{1, song.getPath(), "rain.mp3", 125000, 3});

        library().getChildAt(0).performClick();

        // The pick opens MediaMetadataActivity and passes the new file's path as recording_path;
        // the file there holds the source's three bytes.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaMetadataActivity.class.getName(), next.getComponent().getClassName());
        String copy = next.getStringExtra("recording_path");
        assertArrayEquals(new byte[]{5, 6, 7}, Files.readAllBytes(new File(copy).toPath()));
        try (Cursor c = draft(copy)) {
            assertTrue(c.moveToFirst());
            // The draft's title is the display name rain.mp3 without its extension, its type is 2
            // and its duration is the media store's 125000 ms.
            assertEquals("rain", c.getString(0));
            assertEquals(2, c.getInt(1));
            assertEquals(125000, c.getInt(2));
        }
    }

    @Test
    public void songOverThirtyMinutesIsRefused() throws Exception {
        // 31 × 60 × 1000 = 1,860,000 ms, one minute past thirty minutes; the path need not exist,
        // since the test only checks that no activity starts.
        songs.addRow(new Object[]{2, "/sdcard/long.mp3", "long.mp3", 31 * 60 * 1000, 3});

        library().getChildAt(0).performClick();

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSignedOutPickKeepsTheRecordingsTitleAfterSignIn() throws Exception {
        // Undoes the @Before sign-in so the pick has to go through the sign-in dialog.
        UserProfile.logout(context);
        File song = new File(context.getCacheDir(), "owl.mp3");
        Files.write(song.toPath(), new byte[]{1});
        songs.addRow(new Object[]{3, song.getPath(), "owl.mp3", 65000, 1});
        // This test lists the row in RecordingsFragment instead of the library list.
        MediaImportActivity screen = recordings();
        laidOut(screen.findViewById(R.id.recordings_list)).getChildAt(0).performClick();
        // Runs the pending show transaction so findFragmentByTag can find the dialog under
        // AUTH_TAG; returnResultAndDismiss then completes the sign-in.
        screen.getSupportFragmentManager().executePendingTransactions();
        ((SignInDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AUTH_TAG")).returnResultAndDismiss();

        // After sign-in the import goes on, and its draft keeps the title owl taken from owl.mp3.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try (Cursor c = draft(next.getStringExtra("recording_path"))) {
            assertTrue(c.moveToFirst());
            assertEquals("owl", c.getString(0));
        }
    }

    @Test
    public void aRecordingThatCannotBeCopiedMakesNoDraft() throws Exception {
        // The path names a file in the cache directory that is never written, so the import has
        // nothing to copy.
        songs.addRow(new Object[]{4, new File(context.getCacheDir(), "gone.mp3").getPath(), "gone.mp3", 65000, 1});
        laidOut(recordings().findViewById(R.id.recordings_list)).getChildAt(0).performClick();

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Looks the draft up by title because no recording_path was handed out; zero rows titled
        // gone means no draft was written.
        try (Cursor c = ObnonexDatabase.getInstance(context).getOpenHelper().getReadableDatabase()
                .query("SELECT title FROM recording_draft WHERE title = 'gone'")) {
            assertEquals(0, c.getCount());
        }
    }

    /** The import screen showing RecordingsFragment, the recordings folder's list. */
    private static MediaImportActivity recordings() {
        // commitNow swaps RecordingsFragment into the media_recorder container synchronously, so
        // its list exists when the caller looks it up.
        MediaImportActivity screen = Robolectric.buildActivity(MediaImportActivity.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction()
                .replace(R.id.media_recorder, new RecordingsFragment()).commitNow();
        return screen;
    }

    /**
     * Columns come back as title, type and duration at indexes 0, 1 and 2; the caller closes the
     * cursor.
     */
    private Cursor draft(String path) {
        return ObnonexDatabase.getInstance(context).getOpenHelper().getReadableDatabase()
                .query("SELECT title, type, duration FROM recording_draft WHERE path = ?", new Object[]{path});
    }
}
