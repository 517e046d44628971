/*
 * Builds the content URIs clients pass to ObnonexProvider: one nested class per table, each giving
 * a base URI under the shared authority and a helper that appends a row id. The Track class also
 * offers two sub-path URIs that select joined views instead of the bare table.
 */
package com.obnonex.www.obnonex.data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URIs shared with ObnonexProvider. The authority and each path must match those registered in
 * buildUriMatcher, or the provider rejects them.
 */
public abstract class ObnonexContract {

    /**
     * Every CONTENT_URI below derives from this, so the authority here must stay equal to the
     * string hard-coded in ObnonexProvider.buildUriMatcher; it is package-private, so only classes
     * in this package see it.
     */
    static final Uri BASE_URI = Uri.parse("content://com.obnonex.www.obnonex");

    /**
     * BaseColumns gives each nested class the _ID and _COUNT column name constants.
     */
    public static abstract class Channel implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath("channel").build();

        public static Uri uriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static abstract class Category implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath("category").build();

        public static Uri uriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static abstract class Comment implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath("comment").build();

        public static Uri uriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static abstract class Track implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath("track").build();

        public static Uri uriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * Tracks joined with their channel, playlist state and download (the provider's
         * track/channel view).
         */
        public static Uri buildChannelTrackUri() {
            return CONTENT_URI.buildUpon().appendPath("channel").build();
        }

        /**
         * Tracks joined with their uploading user and playlist state (track/user).
         */
        public static Uri buildUserTrackUri() {
            // Yields the track/user path, matched to code 201; like 202 it is accepted only by
            // query and getType, so writes on it fail.
            return CONTENT_URI.buildUpon().appendPath("user").build();
        }
    }

    public static abstract class DownloadedTrack implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath("downloaded_track").build();

        public static Uri uriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static abstract class RecordingDraft implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath("recording_draft").build();

        public static Uri uriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static abstract class Playlist implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath("playlist").build();

        public static Uri uriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static abstract class Music implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath("music").build();

        public static Uri uriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static abstract class User implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath("user").build();

        public static Uri uriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

    public static abstract class SearchSuggestion implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_URI.buildUpon().appendPath("search_suggestion").build();

        public static Uri uriForId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
