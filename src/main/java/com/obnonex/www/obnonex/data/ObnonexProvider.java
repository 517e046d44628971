/*
 * ContentProvider that exposes the app's SQLite tables through the open helper of the
 * ObnonexDatabase singleton, so content-URI clients and Room share one database. Every operation
 * resolves the URI to an integer code through uriMatcher and switches on it to choose a table, or
 * for some reads a joined view. Writes run directly on the helper and then call notifyChanges.
 * That method has Room's invalidation tracker recheck tables and notifies observers of the changed
 * URI and of views reading that table. onCreate must have set database before any other method
 * runs.
 */
package com.obnonex.www.obnonex.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

public class ObnonexProvider extends ContentProvider {

    /**
     * Built once when the class loads; the integer codes it returns are repeated by hand in every
     * switch below, so a new path needs a matching case in each method that should accept it.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();
    /**
     * Assigned in onCreate from the database singleton's open helper; every read and write in this
     * class goes through it.
     */
    private SupportSQLiteOpenHelper database;

    /**
     * Used for channel queries (code 100). The left outer joins keep channels that have no
     * matching category or creator row, with those joined columns null.
     */
    private static final String CHANNEL_JOIN =
            "Channel LEFT OUTER JOIN Category ON Channel.category = Category.category_id"
                    + " LEFT OUTER JOIN User ON Channel.creator=User.user_id";
    /**
     * Used only for track/channel queries (code 202). Left joins keep tracks not in the playlist
     * or not downloaded, while the inner join drops any track whose channel_id has no Channel row.
     * track_id exists in three of these tables, so projections and selections must qualify it,
     * e.g. Track.track_id.
     */
    private static final String TRACK_JOIN =
            "Track LEFT OUTER JOIN Playlist ON Track.track_id = Playlist.track_id"
                    + " LEFT OUTER JOIN Downloaded_Track_v3 ON Track.track_id = Downloaded_Track_v3.track_id"
                    + " INNER JOIN Channel ON Track.channel_id = Channel.channel_id";

    /**
     * For track/user queries (code 201); the inner join drops tracks whose user_id has no User
     * row, and the left join keeps tracks absent from the playlist.
     */
    private static final String TRACK_USER_JOIN =
            "Track INNER JOIN User ON Track.user_id = User.user_id"
                    + " LEFT OUTER JOIN Playlist ON Track.track_id = Playlist.track_id";

    /**
     * Downloaded-track queries (code 500) read through this join, so a downloaded row whose
     * channel_id has no Channel row is not returned, while writes on code 500 hit the bare table.
     */
    private static final String DOWNLOADED_TRACK_JOIN =
            "Downloaded_Track_v3 LEFT OUTER JOIN Playlist ON Downloaded_Track_v3.track_id = Playlist.track_id"
                    + " INNER JOIN Channel ON Downloaded_Track_v3.channel_id = Channel.channel_id";
    /**
     * Reads for code 600 return only drafts whose music_id has a Music row; inserts, updates and
     * deletes on 600 use the bare Recording_Draft table.
     */
    private static final String RECORDING_DRAFT_JOIN =
            "Recording_Draft INNER JOIN Music ON Recording_Draft.music_id = Music.music_id";


    /**
     * All paths are literal, with no # or * wildcards, so only these exact paths match. Anything
     * else, including an id URI such as channel/42, yields NO_MATCH (-1) and reaches each method's
     * default branch. Codes 201 and 202 are handled only by query and getType.
     */
    static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("com.obnonex.www.obnonex", "channel", 100);
        matcher.addURI("com.obnonex.www.obnonex", "category", 150);
        matcher.addURI("com.obnonex.www.obnonex", "comment", 151);
        matcher.addURI("com.obnonex.www.obnonex", "track", 200);
        matcher.addURI("com.obnonex.www.obnonex", "track/user", 201);
        matcher.addURI("com.obnonex.www.obnonex", "track/channel", 202);
        matcher.addURI("com.obnonex.www.obnonex", "playlist", 300);
        matcher.addURI("com.obnonex.www.obnonex", "downloaded_track", 500);
        matcher.addURI("com.obnonex.www.obnonex", "recording_draft", 600);
        matcher.addURI("com.obnonex.www.obnonex", "music", 601);
        matcher.addURI("com.obnonex.www.obnonex", "user", 700);
        matcher.addURI("com.obnonex.www.obnonex", "search_suggestion", 800);
        return matcher;
    }

    /**
     * The fan-out follows the joins above: a change to a table is also announced on URIs whose
     * queries read that table through a join. For example, a Playlist write (300) notifies
     * Playlist, Track and DownloadedTrack, because TRACK_JOIN and DOWNLOADED_TRACK_JOIN both join
     * Playlist.
     */
    private void notifyChanges(int match, Uri uri) {
        // Writes made here bypass Room, so its LiveData queries are told to look again.
        ObnonexDatabase.getInstance(getContext()).getInvalidationTracker().refreshVersionsAsync();
        switch (match) {
            case 300:
                getContext().getContentResolver().notifyChange(ObnonexContract.Playlist.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ObnonexContract.Track.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ObnonexContract.DownloadedTrack.CONTENT_URI, null);
                break;
            // User rows feed CHANNEL_JOIN through the creator column and TRACK_USER_JOIN, hence
            // Channel and Track are notified too.
            case 700:
                getContext().getContentResolver().notifyChange(ObnonexContract.User.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ObnonexContract.Channel.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ObnonexContract.Track.CONTENT_URI, null);
                break;
            // TRACK_JOIN left-joins Downloaded_Track_v3, so Track observers are told as well.
            case 500:
                getContext().getContentResolver().notifyChange(ObnonexContract.DownloadedTrack.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ObnonexContract.Track.CONTENT_URI, null);
                break;
            // Category is read only through CHANNEL_JOIN besides its own table.
            case 150:
                getContext().getContentResolver().notifyChange(ObnonexContract.Category.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ObnonexContract.Channel.CONTENT_URI, null);
                break;
            // Channel is inner-joined by both TRACK_JOIN and DOWNLOADED_TRACK_JOIN, so both of
            // those URIs change with it.
            case 100:
                getContext().getContentResolver().notifyChange(ObnonexContract.Channel.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ObnonexContract.Track.CONTENT_URI, null);
                getContext().getContentResolver().notifyChange(ObnonexContract.DownloadedTrack.CONTENT_URI, null);
                break;
            // Music is joined only by RECORDING_DRAFT_JOIN, so drafts are notified along with the
            // changed Music URI.
            case 601:
                getContext().getContentResolver().notifyChange(uri, null);
                getContext().getContentResolver().notifyChange(ObnonexContract.RecordingDraft.CONTENT_URI, null);
                break;
            // Track (200), comment (151), draft (600) and search suggestion (800) writes notify
            // only the URI that was written.
            default:
                getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Maps the code to a table, then inserts every value inside one transaction and notifies once
     * at the end. Codes without a table here (201, 202, NO_MATCH) fall back to ContentProvider's
     * default, which calls insert per value; insert then throws UnsupportedOperationException for
     * those codes.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SupportSQLiteDatabase db = database.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        String table;
        switch (match) {
            case 300:
                table = "Playlist";
                break;
            case 700:
                table = "User";
                break;
            case 100:
                table = "Channel";
                break;
            case 200:
                table = "Track";
                break;
            case 500:
                table = "Downloaded_Track_v3";
                break;
            case 150:
                table = "Category";
                break;
            case 151:
                table = "Comment";
                break;
            case 600:
                table = "Recording_Draft";
                break;
            case 601:
                table = "Music";
                break;
            case 800:
                table = "Search_Suggestion";
                break;
            default:
                return super.bulkInsert(uri, values);
        }
        // An exception from insert skips setTransactionSuccessful, so endTransaction in finally
        // rolls back the whole batch; a value for which insert returns -1 is merely not counted
        // and leaves the others in place.
        db.beginTransaction();
        int numInserted = 0;
        try {
            for (ContentValues value : values) {
                // CONFLICT_REPLACE removes any existing row that clashes on a unique or primary
                // key and inserts the new one, so re-sending a row overwrites it and still counts;
                // three values where one insert returns -1 give a result of 2.
                if (db.insert(table, SQLiteDatabase.CONFLICT_REPLACE, value) != -1) {
                    ++numInserted;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Runs even when nothing was inserted, including for an empty array, which returns 0.
        notifyChanges(match, uri);
        return numInserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SupportSQLiteDatabase db = database.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        int numdeleted;

        // A where clause of "1" matches every row just like null, but makes SQLite report the
        // number of rows deleted, so a null selection clears the table and still returns a real
        // count.
        if (selection == null) {
            selection = "1";
        }
        switch (match) {
            case 300:
                numdeleted = db.delete(
                        "Playlist",
                        selection,
                        selectionArgs);
                break;
            case 700:
                numdeleted = db.delete(
                        "User",
                        selection,
                        selectionArgs);
                break;
            case 100:
                numdeleted = db.delete(
                        "Channel",
                        selection,
                        selectionArgs);
                break;
            case 500:
                numdeleted = db.delete(
                        "Downloaded_Track_v3",
                        selection,
                        selectionArgs);
                break;
            case 200:
                numdeleted = db.delete(
                        "Track",
                        selection,
                        selectionArgs);
                break;
            case 150:
                numdeleted = db.delete(
                        "Category",
                        selection,
                        selectionArgs);
                break;
            case 151:
                numdeleted = db.delete(
                        "Comment",
                        selection,
                        selectionArgs);
                break;
            case 600:
                numdeleted = db.delete(
                        "Recording_Draft",
                        selection,
                        selectionArgs);
                break;
            case 601:
                numdeleted = db.delete(
                        "Music",
                        selection,
                        selectionArgs);
                break;
            case 800:
                numdeleted = db.delete(
                        "Search_Suggestion",
                        selection,
                        selectionArgs);
                break;
            // Track sub-paths 201 and 202 also land here, because deletes only target bare tables.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Observers are not woken when no row matched.
        if (numdeleted != 0) {
            notifyChanges(match, uri);
        }
        return numdeleted;
    }

    /**
     * Every code reports a directory (cursor.dir) type, since no single-row paths are registered;
     * codes 200, 201 and 202 share the track type.
     */
    @Override
    public String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            case 100:
                return "vnd.android.cursor.dir/com.obnonex.www.obnonex/channel";
            case 150:
                return "vnd.android.cursor.dir/com.obnonex.www.obnonex/category";
            case 151:
                return "vnd.android.cursor.dir/com.obnonex.www.obnonex/comment";
            case 200:
            case 201:
            case 202:
                return "vnd.android.cursor.dir/com.obnonex.www.obnonex/track";
            case 300:
                return "vnd.android.cursor.dir/com.obnonex.www.obnonex/playlist";
            case 500:
                return "vnd.android.cursor.dir/com.obnonex.www.obnonex/downloaded_track";
            case 600:
                return "vnd.android.cursor.dir/com.obnonex.www.obnonex/recording_draft";
            case 601:
                return "vnd.android.cursor.dir/com.obnonex.www.obnonex/music";
            case 700:
                return "vnd.android.cursor.dir/com.obnonex.www.obnonex/user";
            case 800:
                return "vnd.android.cursor.dir/com.obnonex.www.obnonex/search_suggest_query";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Inserts one row with CONFLICT_REPLACE and returns a URI built from its rowid. On failure,
     * channel (100), downloaded track (500) and user (700) only log and return null, while every
     * other table throws SQLException; an unknown code throws UnsupportedOperationException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SupportSQLiteDatabase db = database.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        long result = -1;
        Uri returnUri = null;

        switch (match) {
            case 100:
                result = db.insert("Channel",
                        SQLiteDatabase.CONFLICT_REPLACE,
                        values);
                // A rowid of 0 or below, including the -1 failure value, is treated as a failed
                // insert.
                if (result > 0)
                    returnUri = ObnonexContract.Channel.uriForId(result);
                else
                    Log.d(ObnonexProvider.class.getName(), "Failed to insert row into " + uri);
                break;
            case 150:
                result = db.insert("Category",
                        SQLiteDatabase.CONFLICT_REPLACE,
                        values);
                if (result > 0)
                    returnUri = ObnonexContract.Category.uriForId(result);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            case 151:
                result = db.insert("Comment",
                        SQLiteDatabase.CONFLICT_REPLACE,
                        values);
                if (result > 0)
                    returnUri = ObnonexContract.Comment.uriForId(result);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            case 200:
                result = db.insert("Track",
                        SQLiteDatabase.CONFLICT_REPLACE,
                        values);
                if (result > 0)
                    returnUri = ObnonexContract.Track.uriForId(result);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            case 300:
                result = db.insert("Playlist",
                        SQLiteDatabase.CONFLICT_REPLACE,
                        values);
                if (result > 0)
                    returnUri = ObnonexContract.Playlist.uriForId(result);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            case 500:
                result = db.insert("Downloaded_Track_v3",
                        SQLiteDatabase.CONFLICT_REPLACE,
                        values);
                if (result > 0)
                    returnUri = ObnonexContract.DownloadedTrack.uriForId(result);
                else
                    Log.d(ObnonexProvider.class.getName(), "Failed to insert row into " + uri);
                break;
            case 600:
                result = db.insert("Recording_Draft",
                        SQLiteDatabase.CONFLICT_REPLACE,
                        values);
                if (result > 0)
                    returnUri = ObnonexContract.RecordingDraft.uriForId(result);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            case 601:
                result = db.insert("Music",
                        SQLiteDatabase.CONFLICT_REPLACE,
                        values);
                if (result > 0)
                    returnUri = ObnonexContract.Music.uriForId(result);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            case 700:
                result = db.insert("User",
                        SQLiteDatabase.CONFLICT_REPLACE,
                        values);
                if (result > 0)
                    returnUri = ObnonexContract.User.uriForId(result);
                else
                    Log.d(ObnonexProvider.class.getName(), "Failed to insert row into " + uri);
                break;
            case 800:
                result = db.insert("Search_Suggestion",
                        SQLiteDatabase.CONFLICT_REPLACE,
                        values);
                if (result > 0)
                    returnUri = ObnonexContract.SearchSuggestion.uriForId(result);
                else
                    throw new SQLException("Failed to insert row into " + uri);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Notifies only after a row was actually written; the logging failure branches skip this
        // and return null.
        if (result > 0) {
            notifyChanges(match, uri);
        }
        return returnUri;
    }

    /**
     * Providers are created on the main thread before Application.onCreate, so this call may be
     * what first builds the database singleton. Returning true reports that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        database = ObnonexDatabase.getInstance(getContext()).getOpenHelper();
        return true;
    }

    /**
     * Picks a bare table or a join for the code and passes projection, selection, arguments and
     * sort order to the builder unchanged; a null projection selects all columns and a null
     * sortOrder adds no ORDER BY.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final int match = uriMatcher.match(uri);
        SupportSQLiteQueryBuilder builder = null;

        switch (match) {
            case 100:
                builder = SupportSQLiteQueryBuilder.builder(CHANNEL_JOIN);
                break;
            case 150:
                builder = SupportSQLiteQueryBuilder.builder("Category");
                break;
            case 151:
                builder = SupportSQLiteQueryBuilder.builder("Comment");
                break;
            case 200:
                builder = SupportSQLiteQueryBuilder.builder("Track");
                break;
            case 201:
                builder = SupportSQLiteQueryBuilder.builder(TRACK_USER_JOIN);
                break;
            case 202:
                builder = SupportSQLiteQueryBuilder.builder(TRACK_JOIN);
                break;
            case 300:
                builder = SupportSQLiteQueryBuilder.builder("Playlist");
                break;
            case 500:
                builder = SupportSQLiteQueryBuilder.builder(DOWNLOADED_TRACK_JOIN);
                break;
            case 600:
                builder = SupportSQLiteQueryBuilder.builder(RECORDING_DRAFT_JOIN);
                break;
            case 601:
                builder = SupportSQLiteQueryBuilder.builder("Music");
                break;
            case 700:
                builder = SupportSQLiteQueryBuilder.builder("User");
                break;
            case 800:
                builder = SupportSQLiteQueryBuilder.builder("Search_Suggestion");
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        SupportSQLiteQuery query = builder.columns(projection).selection(selection,
                selectionArgs).orderBy(sortOrder).create();

        Cursor cursor = database.getReadableDatabase().query(query);
        // The cursor watches the URI it was queried with, so a notifyChange on that URI from
        // notifyChanges tells its holder the data changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Updates matching rows of the bare table with CONFLICT_IGNORE: a row whose new values would
     * break a constraint is left unchanged and not counted, while the other rows still update. A
     * null selection updates every row, and observers are notified only when at least one row
     * changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SupportSQLiteDatabase db = database.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        int numUpdated;

        switch (match) {
            case 300:
                numUpdated = db.update("Playlist",
                        SQLiteDatabase.CONFLICT_IGNORE, values, selection,
                        selectionArgs);
                break;
            case 700:
                numUpdated = db.update("User",
                        SQLiteDatabase.CONFLICT_IGNORE, values, selection,
                        selectionArgs);
                break;
            case 100:
                numUpdated = db.update("Channel",
                        SQLiteDatabase.CONFLICT_IGNORE, values, selection,
                        selectionArgs);
                break;
            case 500:
                numUpdated = db.update("Downloaded_Track_v3",
                        SQLiteDatabase.CONFLICT_IGNORE, values, selection,
                        selectionArgs);
                break;
            case 200:
                numUpdated = db.update("Track",
                        SQLiteDatabase.CONFLICT_IGNORE, values, selection,
                        selectionArgs);
                break;
            case 150:
                numUpdated = db.update("Category",
                        SQLiteDatabase.CONFLICT_IGNORE, values, selection,
                        selectionArgs);
                break;
            case 151:
                numUpdated = db.update("Comment",
                        SQLiteDatabase.CONFLICT_IGNORE, values, selection,
                        selectionArgs);
                break;
            case 600:
                numUpdated = db.update("Recording_Draft",
                        SQLiteDatabase.CONFLICT_IGNORE, values, selection,
                        selectionArgs);
                break;
            case 601:
                numUpdated = db.update("Music",
                        SQLiteDatabase.CONFLICT_IGNORE, values, selection,
                        selectionArgs);
                break;
            case 800:
                numUpdated = db.update("Search_Suggestion",
                        SQLiteDatabase.CONFLICT_IGNORE, values, selection,
                        selectionArgs);
                break;
            // Codes 201, 202 and unmatched URIs cannot be updated, as they name no single table.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        if (numUpdated != 0) {
            notifyChanges(match, uri);
        }
        return numUpdated;
    }
}
