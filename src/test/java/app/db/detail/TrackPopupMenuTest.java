/*
 * Inserts a recording draft row and its file through the content provider and builds
 * TrackPopupMenu for that file. It checks that the item the menu handles removes both the file and
 * the row, while the resource's own delete item is left unhandled.
 */
package app.db.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.ObnonexContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrackPopupMenuTest {

    /** Delete removes the draft's row and its file; other items are left unhandled. */
    @Test
    public void deleteRemovesTheDraftAndItsFile() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        File file = new File(activity.getFilesDir(), "draft.m4a");
        // createNewFile must succeed, or the later exists check would pass without anything being
        // deleted.
        assertTrue(file.createNewFile());
        ContentValues values = new ContentValues();
        values.put("title", "Draft");
        // The path links the row to the file and is the column the query at the end filters on.
        values.put("path", file.getPath());
        values.put("duration", 3);
        values.put("music_id", 0);
        values.put("state", 0);
        values.put("created_ts", 1);
        activity.getContentResolver().insert(ObnonexContract.RecordingDraft.CONTENT_URI, values);

        TrackPopupMenu menu = new TrackPopupMenu(activity, R.menu.draft_options_menu, new View(activity),
                file.getPath(), "Draft");
        // onMenuItemClick returns false for the menu resource's own delete item, so the menu does
        // not handle it.
        assertFalse(menu.onMenuItemClick(menu.getMenu().findItem(R.id.draft_delete)));
        // An item added on the fly with id R.id.deleteItem is the one that deletes; true means the
        // menu handled it.
        assertTrue(menu.onMenuItemClick(menu.getMenu().add(0, R.id.deleteItem, 0, "Delete")));

        assertFalse(file.exists());
        try (Cursor c = activity.getContentResolver().query(ObnonexContract.RecordingDraft.CONTENT_URI,
                null, "path = ?", new String[]{file.getPath()}, null)) {
            // Zero rows means no draft with that path remains.
            assertEquals(0, c.getCount());
        }
    }
}
