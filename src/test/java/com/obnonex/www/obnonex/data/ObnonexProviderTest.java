/*
 * Checks the content provider's CRUD paths and joined views through a ContentResolver, plus its
 * rejection of an unmatched URI. row builds valid values for each table. The main test first
 * inserts the channel, user and music rows that the joins need, then runs insert, bulk insert,
 * update and delete per path, with count reading row totals through queries.
 */
package com.obnonex.www.obnonex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

// A bare Application: the app's own start opens and purges the database this test sets up itself.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ObnonexProviderTest {
    /**
     * Creating the provider with its authority registers it, so the resolver's content URIs reach
     * this instance.
     */
    private final ObnonexProvider provider =
            Robolectric.buildContentProvider(ObnonexProvider.class).create("com.obnonex.www.obnonex").get();
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void tearDown() throws Exception {
        // Clears the database singleton so the next test opens its own file.
        com.obnonex.www.obnonex.db.Db.reset();
    }

    /** A valid row for the table behind uri; k keeps unique keys apart. */
    private static ContentValues row(String path, int k) {
        ContentValues v = new ContentValues();
        // Any path not listed falls to default, which builds a search_suggestion row.
        switch (path) {
            case "channel":
                // The k suffix keeps channel_id distinct between calls with k 1 and 2.
                v.put("channel_id", "c" + k); v.put("name", "n"); v.put("img_url", ""); v.put("creator", k);
                v.put("time_created", 1); v.put("category", k); break;
            case "category":
                v.put("category_id", k); v.put("category_name", "n"); break;
            case "comment":
                v.put("track_id", k); v.put("body", "b"); v.put("user_id", k); v.put("user_name", "u");
                v.put("user_profile_pic_url", ""); v.put("created_ts", 1); v.put("comment_id", k);
                v.put("parent_comment_id", 0); v.put("flags", 0); break;
            case "track":
                v.put("track_id", k); v.put("title", "t"); v.put("upload_ts", 1); v.put("time_created", 1);
                // Every track points at channel c0 and user 0, the join partners inserted before
                // the loop.
                v.put("object_metadata", "{}"); v.put("type", 0); v.put("channel_id", "c0"); v.put("user_id", 0); break;
            case "playlist":
                v.put("track_id", k); v.put("title", "t"); v.put("parent_entity_name", "p"); v.put("parent_intent", "i");
                v.put("url", "u"); v.put("duration", 1); break;
            case "downloaded_track":
                v.put("download_id", k); v.put("track_id", k); v.put("title", "t"); v.put("channel_id", "c0");
                v.put("duration", 1); break;
            case "recording_draft":
                // The path is suffixed with k, so two draft rows differ there too.
                v.put("title", "t"); v.put("path", "/p" + k); v.put("duration", 1); v.put("music_id", 0);
                v.put("state", 0); v.put("created_ts", 1); break;
            case "music":
                v.put("music_id", k); v.put("title", "t"); v.put("category", "c"); break;
            case "user":
                v.put("user_id", k); v.put("first_name", "f"); v.put("time_created", 1); break;
            default:
                v.put("suggest_text_1", "s"); v.put("suggest_intent_data", "d" + k); v.put("last_search_ts", 1);
        }
        return v;
    }

    private int count(Uri uri) {
        // The cursor is closed when the count has been read.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void everyUriInsertsQueriesUpdatesAndDeletes() {
        Uri base = Uri.parse("content://com.obnonex.www.obnonex");
        // Join partners: channel c0, user 0 and music 0 let tracks, downloads and drafts show up.
        resolver.insert(ObnonexContract.Channel.CONTENT_URI, row("channel", 0));
        // User 0 and music 0 pair with the tracks and drafts for the joined queries.
        resolver.insert(ObnonexContract.User.CONTENT_URI, row("user", 0));
        resolver.insert(ObnonexContract.Music.CONTENT_URI, row("music", 0));
        String[] paths = {"channel", "category", "comment", "track", "playlist", "downloaded_track",
                "recording_draft", "music", "user", "search_suggestion"};
        for (String path : paths) {
            Uri uri = base.buildUpon().appendPath(path).build();
            // Counted first because channel, user and music already hold a join row.
            int before = count(uri);
            long id = ContentUris.parseId(resolver.insert(uri, row(path, 1)));
            // bulkInsert returns the number of rows it inserted, one here.
            assertEquals(path, 1, resolver.bulkInsert(uri, new ContentValues[]{row(path, 2)}));
            assertEquals(path, before + 2, count(uri));
            ContentValues change = new ContentValues();
            // Setting _id to its own value changes nothing yet still matches, and counts as one
            // updated row.
            change.put("_id", id);
            assertEquals(path, 1, resolver.update(uri, change, "_id=?", new String[]{"" + id}));
            assertEquals(path, 1, resolver.delete(uri, "_id=?", new String[]{"" + id}));
            // Only the k=2 row from bulkInsert remains, so the count is one above the start.
            assertEquals(path, before + 1, count(uri));
        }
        // Track c0/user 0 rows (track_id 2) through both joined views.
        assertEquals(1, count(ObnonexContract.Track.buildChannelTrackUri()));
        assertEquals(1, count(ObnonexContract.Track.buildUserTrackUri()));
    }

    @Test
    public void unknownUriIsRejected() {
        Uri unknown = Uri.parse("content://com.obnonex.www.obnonex/nothing");
        // Called on the provider directly, each of query, delete and getType throws for a path it
        // does not match.
        assertThrows(UnsupportedOperationException.class, () -> provider.query(unknown, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> provider.delete(unknown, null, null));
        assertThrows(UnsupportedOperationException.class, () -> provider.getType(unknown));
    }
}
