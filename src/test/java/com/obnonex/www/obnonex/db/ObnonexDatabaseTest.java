/*
 * Checks the database schema, the upgrade from an old file, and the asynchronous purge, with the
 * app's startup kept out so each test controls the file. Each test opens the singleton on Db's
 * worker thread and resets it afterwards, so every test gets its own database.
 */
package com.obnonex.www.obnonex.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

// A bare Application: the app's own start opens and purges the database this test sets up itself.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ObnonexDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Forgets the singleton so the next test opens its own file.
        Db.reset();
    }

    private SupportSQLiteDatabase open() throws Exception {
        return Db.bg(() -> ObnonexDatabase.getInstance(context).getOpenHelper().getWritableDatabase());
    }

    private static void assertEveryTable(SupportSQLiteDatabase db) {
        // The schema version must be 107.
        assertEquals(107, db.getVersion());
        // Each name in TABLES must match exactly one table in sqlite_master, compared against the
        // lowercased name.
        for (String table : ObnonexDatabase_Impl.TABLES) {
            assertEquals(table, 1, Db.count(db,
                    "SELECT count(*) FROM sqlite_master WHERE type='table' AND lower(name)='" + table + "'"));
        }
    }

    @Test
    public void freshDatabaseHasEveryTable() throws Exception {
        assertEveryTable(open());
    }

    @Test
    public void upgradeRebuildsCachesAndKeepsDownloadsAndDrafts() throws Exception {
        // A version 30 file: downloads without fileSize, drafts without the later columns.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("obnonex.db"), null);
        old.execSQL("CREATE TABLE Downloaded_Track_v3 (_id INTEGER PRIMARY KEY AUTOINCREMENT, download_id INTEGER UNIQUE NOT NULL,"
                + " track_id INTEGER UNIQUE NOT NULL, title TEXT NOT NULL, channel_id TEXT NOT NULL, path TEXT,"
                + " state INTEGER NOT NULL DEFAULT 0, progress INTEGER NOT NULL DEFAULT 0, duration INTEGER NOT NULL)");
        old.execSQL("INSERT INTO Downloaded_Track_v3 (download_id, track_id, title, channel_id, path, state, progress, duration)"
                + " VALUES (5, 42, 'Song', 'ch', '/nowhere', 2, 100, 0)");
        old.execSQL("CREATE TABLE recording_draft (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, path TEXT NOT NULL,"
                + " duration INTEGER NOT NULL, music_id INTEGER NOT NULL, state INTEGER NOT NULL, created_ts INTEGER NOT NULL)");
        old.execSQL("INSERT INTO recording_draft (title, path, duration, music_id, state, created_ts) VALUES ('d', '/p', 1, 0, 0, 1)");
        // A cache table with a stale row, expected to be empty after the upgrade.
        old.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY, channel_id TEXT)");
        old.execSQL("INSERT INTO channel (channel_id) VALUES ('stale')");
        // Version 30 makes Room upgrade the file to 107 on open.
        old.setVersion(30);
        old.close();

        SupportSQLiteDatabase db = open();
        assertEveryTable(db);
        // The channel table is rebuilt empty, so the stale row is gone.
        assertEquals(0, Db.count(db, "SELECT count(*) FROM channel"));
        // The download survives with its ids and state kept and the new fileSize column at 0.
        assertEquals(1, Db.count(db, "SELECT count(*) FROM downloaded_track_v3 WHERE track_id=42 AND download_id=5 AND state=2 AND fileSize=0"));
        // The draft survives with the added columns at type 1 and category null.
        assertEquals(1, Db.count(db, "SELECT count(*) FROM recording_draft WHERE type=1 AND category IS NULL"));
    }

    @Test
    public void purgeTrackDataAsyncRemovesRowsOlderThanTheCutoff() throws Exception {
        SupportSQLiteDatabase db = open();
        // Each table gets one row timestamped 100 and one timestamped 300, around the cutoff of
        // 200.
        for (int t : new int[]{100, 300}) {
            db.execSQL("INSERT INTO explore_feed (view_type, time_created) VALUES (1, " + t + ")");
            db.execSQL("INSERT INTO home_feed (view_type, time_created) VALUES (1, " + t + ")");
            db.execSQL("INSERT INTO user_feed (user_id, time_created) VALUES (1, " + t + ")");
            db.execSQL("INSERT INTO user (user_id, first_name, time_created) VALUES (" + t + ", 'u', " + t + ")");
            db.execSQL("INSERT INTO channel (channel_id, name, img_url, creator, time_created) VALUES ('c" + t + "', 'n', '', 1, " + t + ")");
            db.execSQL("INSERT INTO track (track_id, title, upload_ts, time_created, object_metadata, type) VALUES (" + t + ", 't', 0, " + t + ", '{}', 0)");
        }
        // The purge runs in the background, so the loop below polls for its result.
        ObnonexDatabase.purgeTrackDataAsync(context, 200);
        String[] tables = {"explore_feed", "home_feed", "user_feed", "user", "channel", "track"};
        long left = -1;
        // Polls up to 200 times at 10 ms until six rows remain in all, one per table.
        for (int i = 0; i < 200 && left != tables.length; i++) {
            Thread.sleep(10);
            left = 0;
            for (String table : tables) left += Db.count(db, "SELECT count(*) FROM " + table);
        }
        for (String table : tables) {
            // Rows older than 200 are deleted and rows at or after it are kept, one each.
            assertEquals(table, 0, Db.count(db, "SELECT count(*) FROM " + table + " WHERE time_created < 200"));
            assertEquals(table, 1, Db.count(db, "SELECT count(*) FROM " + table + " WHERE time_created >= 200"));
        }
    }
}
