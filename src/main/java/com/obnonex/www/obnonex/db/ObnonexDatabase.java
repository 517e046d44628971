/*
 * Defines the app's Room database: one shared instance built on first use, abstract DAO accessors
 * that Room implements, a hand-written schema, and the upgrade path. Every stored version below
 * the current one migrates to it in a single step. migrate() copies download records out of
 * whichever download table the old store used, adds columns to tables it keeps, drops the tables
 * it rebuilds, and then calls createTables(), which recreates whatever is missing. The saved
 * download rows are written back last, once every table exists again. A small shared executor runs
 * background work such as purgeTrackDataAsync, which removes one track's rows through several
 * DAOs.
 */
package com.obnonex.www.obnonex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteQueryBuilder;

import com.obnonex.www.obnonex.util.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.data.FeedCleaner;
import app.data.UserEventDao;

import app.database.dao.AiCharacterDao;
import app.database.dao.AiCharacterDaoBase;
import app.database.dao.ChannelDao;
import app.database.dao.ChannelQueryDao;
import app.database.dao.CoinTransactionDao;
import app.database.dao.CommentDao;
import app.database.dao.ContentDao;
import app.database.dao.FeedTrackDao;
import app.database.dao.FeedUserTrackDao;
import app.database.dao.GameDao;
import app.database.dao.ListenEventDao;
import app.database.dao.ListenStatsDao;
import dao.ListenStatsItemDao;
import app.database.dao.LiveStationDao;
import app.database.dao.MusicDao;
import app.database.dao.PlaylistDao;
import app.database.dao.PurchasePackageDao;
import app.database.dao.RoleDao;
import app.database.dao.ShortVideoDao;
import app.database.dao.StatsDao;
import app.database.dao.TrackDao;
import app.database.dao.TrackDao2;
import app.database.dao.TrackListenEventDao;
import app.database.dao.UpsertDao;
import app.database.dao.UserDao;

/**
 * Room supplies the concrete subclass, ObnonexDatabase_Impl, which implements the abstract
 * accessors below. Callers reach the database only through getInstance.
 */
public abstract class ObnonexDatabase extends RoomDatabase {
    // Database version
    private static int version = 107;

    /**
     * Set once by getInstance and kept for the life of the process. Every caller shares it,
     * purgeTrackData included.
     */
    private static ObnonexDatabase instance;
    /**
     * Created lazily by getDatabaseExecutor and reused for every later task.
     */
    private static Executor queryExecutor;

    /**
     * Each accessor is implemented by Room's generated subclass, and the DAOs it returns all work
     * on this one database.
     */
    public abstract UpsertDao getUpsertDao();
    public abstract TrackDao getTrackDao();
    public abstract TrackDao2 getTrackDao2();
    public abstract UserDao getUserDao();
    public abstract FeedTrackDao getFeedTrackDao();
    public abstract FeedCleaner getFeedCleaner();
    public abstract FeedUserTrackDao getFeedUserTrackDao();
    public abstract ChannelQueryDao getChannelQueryDao();
    public abstract CommentDao getCommentDao();
    public abstract PlaylistDao getPlaylistDao();
    public abstract ListenEventDao getListenEventDao();
    public abstract StatsDao getStatsDao();
    public abstract TrackListenEventDao getTrackListenEventDao();
    public abstract ListenStatsDao getListenStatsDao();
    public abstract ListenStatsItemDao getListenStatsItemDao();
    public abstract ShortVideoDao getShortVideoDao();
    public abstract UserEventDao getUserEventDao();
    public abstract RoleDao getRoleDao();
    public abstract CoinTransactionDao getCoinTransactionDao();
    public abstract PurchasePackageDao getPurchasePackageDao();

    public abstract AiCharacterDaoBase getAiCharacterDaoBase();
    public abstract LiveStationDao getLiveStationDao();
    public abstract AiCharacterDao getAiCharacterDao();
    public abstract ContentDao getContentDao();
    public abstract ChannelDao getChannelDao();
    public abstract MusicDao musicDao();
    public abstract GameDao gameDao();
    /**
     * FeedDao is neither imported nor covered by a wildcard import, so it resolves to the class of
     * that name in this package.
     */
    public abstract FeedDao feedDao();
    /**
     * Spelled out in full because the import of app.database.dao.ChannelDao takes the simple name.
     * channelDao() and getChannelDao() therefore return two different DAO types.
     */
    public abstract com.obnonex.www.obnonex.db.ChannelDao channelDao();

    /** The live_station table's queries under the name the feed uses. */
    public LiveStationDao liveStationDao() {
        return getLiveStationDao();
    }

    /** The puzzle table's queries: the same DAO as gameDao(). */
    public GameDao puzzleDao() {
        return gameDao();
    }

    /** The leader_board table's queries: the same DAO as gameDao(). */
    public GameDao rankingDao() {
        return gameDao();
    }

    /**
     * Queues purgeTrackData on the shared executor and returns at once, so the deletions run on a
     * pool thread instead of the caller's. Nothing reports completion or failure back to the
     * caller.
     */
    public static void purgeTrackDataAsync(
        final Context context,
        final long trackId
    ) {
        getDatabaseExecutor().execute(
            () -> purgeTrackData(context, trackId)
        );
    }

    /**
     * Once the pool exists, every call returns it. It has two threads, so at most two queued
     * database tasks run together and the rest wait in the pool's queue.
     */
    public static Executor getDatabaseExecutor() {
        if (queryExecutor == null) queryExecutor = Executors.newFixedThreadPool(2);
        return queryExecutor;
    }

    /**
     * Synchronized, so two threads making the first call together still get one database. Later
     * calls return the stored instance, and the context they pass is not used.
     */
    public static synchronized ObnonexDatabase getInstance(Context context) {
        if (instance == null) {
            instance = buildDatabase(context);
        }
        return instance;
    }

    /**
     * Passes the application context because the instance lives as long as the process. Holding
     * the caller's context, such as an Activity, would keep that object alive.
     */
    private static ObnonexDatabase buildDatabase(Context context) {
        // The file name identifies the store on the device. A different name would open a new,
        // empty database rather than migrating the existing one.
        final Builder<ObnonexDatabase> builder = Room.databaseBuilder(
                context.getApplicationContext(),
                ObnonexDatabase.class,
                "obnonex.db"
        );
        // Every older version migrates directly to the current version
        int v = 1;
        // Registers one Migration per older version, each going straight to version. With version
        // at 107 the loop adds 106 migrations, from 1 through 106. A store at 40 is upgraded by
        // the Migration(40, 107), which calls migrate(database, 40, 107).
        while (v < version) {
            // A fresh copy each turn, because the anonymous Migration can capture only an
            // effectively final local while v keeps changing.
            final int from = v;
            builder.addMigrations(
                    new Migration(from, version) {
                        @Override
                        public void migrate(SupportSQLiteDatabase database) {
                            // version is read when the migration runs, not when it is built. Both
                            // readings give 107, since nothing in this class assigns version
                            // again.
                            ObnonexDatabase.migrate(database, from, version);
                        }
                    }
            );

            v += 1;
        }

        // Room opens the database, and runs any matching Migration, on first use of the built
        // instance rather than here.
        return builder.build();
    }

    /**
     * Called from migrate() and, for a fresh install, from ObnonexDatabase_Impl. After a migration
     * Room checks that every table of the schema is there. IF NOT EXISTS leaves tables that were
     * not dropped, and their columns, exactly as they were.
     */
    static void createTables(SupportSQLiteDatabase database) {
        // Most of these tables are dropped by migrate() first, so they return empty with the
        // current columns. The tables migrate() leaves in place keep their rows:
        // search_suggestion, downloaded_track_v3, recording_draft, music, user_event, user_feed,
        // coupon, short_video, and, for stores from version 83 on, the two listen-event tables.
        // category_id is declared unique twice; the table-level clause gives the constraint ON
        // CONFLICT REPLACE. Inserting a known category_id therefore deletes the old row and stores
        // the new one under a new _id.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS category (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "category_id INTEGER UNIQUE NOT NULL, " +
                "category_name TEXT NOT NULL, " +
                "img_url TEXT, " +
                "icon_url TEXT, " +
                "description TEXT, " +
                "client_flags INTEGER NOT NULL DEFAULT 0, " +
                "UNIQUE (category_id) ON CONFLICT REPLACE" +
            ");"
        );

        // A named unique index on the same column the UNIQUE constraint already covers.
        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS index_category_category_id " +
            "ON category (category_id);"
        );

        // One row per channel_id, replaced on a repeat insert; channel_id is text, unlike the
        // integer keys of most tables. recommended_channels and category_ids default to the text
        // '[]', and every counter defaults to 0.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS channel (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "channel_id TEXT UNIQUE NOT NULL, " +
                "name TEXT NOT NULL, " +
                "description TEXT NOT NULL DEFAULT '', " +
                "img_url TEXT NOT NULL, " +
                "language INTEGER NOT NULL DEFAULT 0, " +
                "client_flags INTEGER NOT NULL DEFAULT 0, " +
                "category INTEGER NOT NULL DEFAULT 0, " +
                "subscribed INTEGER NOT NULL DEFAULT 0, " +
                "creator INTEGER NOT NULL, " +
                "plays_count INTEGER NOT NULL DEFAULT 0, " +
                "subscribers_count INTEGER NOT NULL DEFAULT 0, " +
                "comments_count INTEGER NOT NULL DEFAULT 0, " +
                "time_created INTEGER NOT NULL, " +
                "status INTEGER NOT NULL DEFAULT 0, " +
                "config TEXT, " +
                "tags TEXT, " +
                "purchased INTEGER NOT NULL DEFAULT 0, " +
                "price INTEGER NOT NULL DEFAULT 0, " +
                "currency TEXT, " +
                "weight REAL NOT NULL DEFAULT 0, " +
                "new_release_weight REAL NOT NULL DEFAULT 0, " +
                "recommended_channels TEXT NOT NULL DEFAULT '[]', " +
                "category_ids TEXT DEFAULT '[]', " +
                "premium INTEGER NOT NULL DEFAULT 0, " +
                "original INTEGER NOT NULL DEFAULT 0, " +
                "is_removed_from_history INTEGER NOT NULL DEFAULT 0, " +
                "UNIQUE (channel_id) ON CONFLICT REPLACE" +
            ");"
        );

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS index_channel_channel_id " +
            "ON channel (channel_id);"
        );

        // Replacement is keyed by comment_id, not _id. parent_comment_id, flags and created_ts are
        // NOT NULL with no default, so every insert must supply them.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS comment (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "channel_id TEXT, " +
                "track_id INTEGER NOT NULL, " +
                "body TEXT NOT NULL, " +
                "user_id INTEGER NOT NULL, " +
                "user_name TEXT NOT NULL, " +
                "user_profile_pic_url TEXT NOT NULL, " +
                "created_ts INTEGER NOT NULL," +
                "comment_id INTEGER NOT NULL," +
                "parent_comment_id INTEGER NOT NULL," +
                "flags INTEGER NOT NULL," +
                "mentions TEXT, " +
                "UNIQUE (comment_id) ON CONFLICT REPLACE" +
            ");"
        );

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS index_comment_comment_id " +
            "ON comment (comment_id);"
        );

        // One row per track_id. Adding a track already present replaces its row, and any column
        // the insert leaves out (state, type, reaction_type) falls back to 0.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS playlist (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "track_id INTEGER UNIQUE NOT NULL, " +
                "title TEXT NOT NULL, " +
                "img_url TEXT, " +
                "reaction_type INTEGER DEFAULT 0, " +
                "parent_entity_name TEXT NOT NULL, " +
                "parent_intent TEXT NOT NULL, " +
                "url TEXT NOT NULL, " +
                "duration INTEGER NOT NULL, " +
                "state INTEGER NOT NULL DEFAULT 0, " +
                "type INTEGER NOT NULL DEFAULT 0, " +
                "activity TEXT, " +
                "video_url TEXT, " +
                "UNIQUE (track_id) ON CONFLICT REPLACE" +
            ");"
        );

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS index_playlist_track_id " +
            "ON playlist (track_id);"
        );

        // Unique on suggest_intent_data, so repeating a search replaces the earlier row,
        // last_search_ts included. The table is not in migrate()'s drop list, so suggestions
        // survive upgrades.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS search_suggestion (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "suggest_text_1 TEXT NOT NULL, " +
                "suggest_text_2 TEXT, " +
                "suggest_icon_1 TEXT, " +
                "suggest_intent_data TEXT UNIQUE NOT NULL, " +
                "last_search_ts INTEGER NOT NULL, " +
                "UNIQUE (suggest_intent_data) ON CONFLICT REPLACE" +
            ");"
        );

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS index_search_suggestion_id " +
            "ON search_suggestion (suggest_intent_data);"
        );

        // One row per track_id, replaced on repeat. language defaults to 1 while the other
        // defaulted columns start at 0. migrate() drops this table on every upgrade, so it always
        // starts empty afterwards.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS track (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "track_id INTEGER UNIQUE NOT NULL, " +
                "title TEXT NOT NULL, " +
                "tags TEXT, " +
                "channel_id TEXT, " +
                "upload_ts INTEGER NOT NULL, " +
                "url TEXT, " +
                "status INTEGER NOT NULL DEFAULT 0, " +
                "user_id INTEGER, " +
                "plays_count INTEGER NOT NULL DEFAULT 0, " +
                "comments_count INTEGER NOT NULL DEFAULT 0, " +
                "reaction_type INTEGER NOT NULL DEFAULT 0, " +
                "likes_count INTEGER NOT NULL DEFAULT 0, " +
                "video_url TEXT, " +
                "flags INTEGER NOT NULL DEFAULT 0, " +
                "shares_count INTEGER NOT NULL DEFAULT 0," +
                "weight REAL NOT NULL DEFAULT 0," +
                "time_spent INTEGER NOT NULL DEFAULT 0," +
                "time_created INTEGER NOT NULL, " +
                "object_metadata TEXT NOT NULL, " +
                "type INTEGER NOT NULL, " +
                "language INTEGER NOT NULL DEFAULT 1, " +
                "position INTEGER NOT NULL DEFAULT 0, " +
                "price_in_coins INTEGER NOT NULL DEFAULT 0, " +
                "purchased INTEGER NOT NULL DEFAULT 0, " +
                "UNIQUE (track_id) ON CONFLICT REPLACE" +
            ");"
        );

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS index_track_track_id " +
            "ON track (track_id);"
        );

        // One row per user_id, replaced on repeat. The follower and subscription counts are
        // nullable without defaults, unlike flags and rank.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS user (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER UNIQUE NOT NULL, " +
                "first_name TEXT NOT NULL, " +
                "last_name TEXT, " +
                "picture TEXT, " +
                "bio TEXT NOT NULL DEFAULT '', " +
                "rank INTEGER NOT NULL DEFAULT 0, " +
                "following INTEGER, " +
                "blocking INTEGER, " +
                "followers_count INTEGER, " +
                "following_count INTEGER, " +
                "subscription_count INTEGER, " +
                "flags INTEGER NOT NULL DEFAULT 0, " +
                "weight REAL DEFAULT 0, " +
                "time_created INTEGER NOT NULL, " +
                "UNIQUE (user_id) ON CONFLICT REPLACE" +
            ");"
        );

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS index_user_user_id " +
            "ON user (user_id);"
        );

        // The only download table migrate() keeps and writes back into. track_id and download_id
        // are both unique, so an insert that uses CONFLICT_REPLACE removes any stored row matching
        // either value before adding its own.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS downloaded_track_v3 (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "download_id INTEGER UNIQUE NOT NULL," +
                "track_id INTEGER UNIQUE NOT NULL, " +
                "title TEXT NOT NULL, " +
                "channel_id TEXT NOT NULL, " +
                "path TEXT, " +
                "state INTEGER NOT NULL DEFAULT 0, " +
                "progress INTEGER NOT NULL DEFAULT 0, " +
                "duration INTEGER NOT NULL, " +
                "fileSize INTEGER NOT NULL DEFAULT 0, " +
                "UNIQUE (track_id) ON CONFLICT REPLACE" +
            ");"
        );

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS index_downloaded_track_v3_track_id " +
            "ON downloaded_track_v3 (track_id);"
        );

        // The table itself declares nothing unique, but the index below on track_id still rejects
        // a second row for the same track unless the insert asks to replace or ignore. Its key
        // column is id rather than _id.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTs feed (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "picture_url TEXT, " +
                "upload_ts INTEGER NOT NULL, " +
                "title TEXT, " +
                "tags TEXT, " +
                "duration INTEGER NOT NULL, " +
                "channel_id TEXT, " +
                "user_id INTEGER, " +
                "track_id INTEGER NOT NULL, " +
                "comments_count INTEGER NOT NULL, " +
                "subscribed INTEGER, " +
                "following INTEGER, " +
                "plays_count INTEGER NOT NULL, " +
                "audio_url TEXT NOT NULL, " +
                "reaction_type INTEGER NOT NULL, " +
                "likes_count INTEGER NOT NULL, " +
                "video_url TEXT, " +
                "parent_entity_name TEXT NOT NULL, " +
                "shares_count INTEGER NOT NULL, " +
                "type INTEGER NOT NULL" +
            ");"
        );

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS index_feed_track_id " +
            "ON feed (track_id);"
        );

        // Kept by migrate(). Older stores received type, category, language and channel_id through
        // the ALTER TABLE steps there. The unique index below allows only one draft per file path.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS recording_draft (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT NOT NULL, " +
                "path TEXT NOT NULL, " +
                "duration INTEGER NOT NULL, " +
                "music_id INTEGER NOT NULL, " +
                "state INTEGER NOT NULL, " +
                "type INTEGER NOT NULL DEFAULT 1, " +
                "channel_id TEXT, " +
                "category INTEGER, " +
                "language INTEGER, " +
                "created_ts INTEGER NOT NULL" +
            ");"
        );

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS index_recording_draft_path " +
            "ON recording_draft (path);"
        );

        // music_id is unique only through the index, which has no conflict clause, so a plain
        // insert of a known music_id fails instead of replacing the row.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS music (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "music_id INTEGER NOT NULL, " +
                "title TEXT NOT NULL, " +
                "audio_url TEXT, " +
                "img_url TEXT, " +
                "category TEXT NOT NULL" +
            ");"
        );

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS index_music_music_id " +
            "ON music (music_id);"
        );

        // One row per live_station_id, replaced on repeat. language and category default to 0.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS live_station (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "live_station_id INTEGER UNIQUE NOT NULL," +
                "name TEXT NOT NULL, " +
                "description TEXT NOT NULL, " +
                "url TEXT NOT NULL, " +
                "img_url TEXT NOT NULL, " +
                "language INTEGER NOT NULL DEFAULT 0, " +
                "category INTEGER NOT NULL DEFAULT 0, " +
                "UNIQUE (live_station_id) ON CONFLICT REPLACE" +
            ");"
        );

        database.execSQL(
            "CREATE UNIQUE INDEX IF NOT EXISTS index_live_station_live_station_id " +
            "ON live_station(live_station_id);"
        );

        // One row per event with no unique key, so repeated events for the same track accumulate.
        // is_uploaded, timestamp and is_continue_listening default to 0. Kept across migrations
        // for stores from version 83 on.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS track_listen_event (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "track_id INTEGER NOT NULL, " +
                "state INTEGER NOT NULL DEFAULT 0, " +
                "time_spent INTEGER NOT NULL, " +
                "position INTEGER NOT NULL, " +
                "is_uploaded INTEGER NOT NULL DEFAULT 0, " +
                "timestamp INTEGER NOT NULL DEFAULT 0, " +
                "is_continue_listening INTEGER NOT NULL DEFAULT 0, " +
                "activity TEXT" +
            ");"
        );

        // Same shape as track_listen_event, keyed to station_id instead of track_id and without
        // is_continue_listening.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS live_listen_event (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "station_id INTEGER NOT NULL, " +
                "state INTEGER NOT NULL DEFAULT 0, " +
                "time_spent INTEGER NOT NULL, " +
                "position INTEGER NOT NULL, " +
                "is_uploaded INTEGER NOT NULL DEFAULT 0, " +
                "timestamp INTEGER NOT NULL DEFAULT 0, " +
                "activity TEXT" +
            ");"
        );

        // Keyed by the caller-supplied text event_id instead of a generated number, so two events
        // with the same id conflict. Kept across migrations.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS user_event (" +
                "event_id TEXT PRIMARY KEY  NOT NULL, " +
                "entity_id TEXT NOT NULL, " +
                "entity_type INTEGER NOT NULL, " +
                "event_type INTEGER NOT NULL, " +
                "position INTEGER NOT NULL, " +
                "placement INTEGER NOT NULL, " +
                "timestamp INTEGER NOT NULL" +
            ");"
        );

        // home_feed and explore_feed share one column layout. Each row is a feed item whose
        // metadata_* columns may all be null; only view_type and time_created are required.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS home_feed (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "view_type INTEGER  NOT NULL, " +
                "unique_view_type INTEGER, " +
                "metadata_track_id INTEGER, " +
                "metadata_category_id INTEGER, " +
                "metadata_channel_id TEXT, " +
                "metadata_extra TEXT, " +
                "time_created INTEGER NOT NULL" +
            ");"
        );

        // Holds just _id and track_id with nothing unique, so the same track can be listed more
        // than once.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS feed_user_track (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "track_id INTEGER NOT NULL" +
            ");"
        );

        database.execSQL(
            "CREATE TABLE IF NOT EXISTS explore_feed (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "view_type INTEGER  NOT NULL, " +
                "unique_view_type INTEGER, " +
                "metadata_track_id INTEGER, " +
                "metadata_category_id INTEGER, " +
                "metadata_channel_id TEXT, " +
                "metadata_extra TEXT, " +
                "time_created INTEGER NOT NULL" +
            ");"
        );

        // Kept across migrations. Rows tie a user_id to an optional metadata_track_id, with no
        // uniqueness on either.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS user_feed (" +
                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "user_id INTEGER NOT NULL, " +
                "metadata_track_id INTEGER, " +
                "time_created INTEGER NOT NULL" +
            ");"
        );


        database.execSQL(
            "CREATE TABLE IF NOT EXISTS survey_question (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "type INTEGER NOT NULL, " +
                "question_text TEXT NOT NULL, " +
                "choices TEXT" +
            ");"
        );

        // Nothing here is unique except id, so the same user can hold several roles for one
        // channel.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS role (" +
                    "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    "type INTEGER NOT NULL," +
                    "channel_id TEXT NOT NULL," +
                    "user_id INTEGER NOT NULL, " +
                    "language INTEGER NOT NULL" +
                    ")"
        );

        // coupon_code is the primary key and carries a REPLACE clause, so storing a known code
        // overwrites its dates and description. Kept across migrations.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS coupon (" +
                    "coupon_code TEXT PRIMARY KEY NOT NULL, " +
                    "start_timestamp INTEGER, " +
                    "validity INTEGER, " +
                    "description TEXT, " +
                "UNIQUE (coupon_code) ON CONFLICT REPLACE" +
            ");"
        );


        // id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it is SQLite's rowid. An insert
        // without an id gets one assigned, and an insert reusing an id replaces that row.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS coin_transaction (" +
                        "id INTEGER PRIMARY KEY NOT NULL, " +
                        "amount INTEGER NOT NULL, " +
                        "type INTEGER NOT NULL, " +
                        "details TEXT NOT NULL, " +
                        "timestamp INTEGER NOT NULL, " +
                        "UNIQUE (id) ON CONFLICT REPLACE" +
                ");"
        );

        // One row per plan_id, replaced on repeat. price_in_micros stores the price as an integer,
        // while price_with_currency is the text form; both are required.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS purchase_package (" +
                        "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                        "plan_id INTEGER NOT NULL, " +
                        "coins INTEGER NOT NULL DEFAULT 0, " +
                        "price_in_micros INTEGER NOT NULL, " +
                        "price_with_currency TEXT NOT NULL, " +
                        "days INTEGER NOT NULL DEFAULT 0, " +
                        "type INTEGER NOT NULL, " +
                        "google_sku_id TEXT NOT NULL, " +
                        "icon_url TEXT, " +
                        "UNIQUE (plan_id) ON CONFLICT REPLACE" +
                ");"
        );

        // A named unique index on plan_id, the column the table's REPLACE constraint already
        // covers.
        database.execSQL(
                "CREATE UNIQUE INDEX IF NOT EXISTS index_purchase_package_plan_id " +
                "ON purchase_package (plan_id);"
        );


        // id is supplied as the rowid with no conflict clause, so a repeated id fails on a plain
        // insert. Kept across migrations.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS short_video (" +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "url TEXT NOT NULL, " +
                "rank INTEGER NOT NULL DEFAULT 0, " +
                "short_channel_id TEXT NOT NULL, " +
                "thumbnail TEXT" +
            ");"
        );


        // One row per character_id, replaced on repeat. is_active defaults to 1, and both
        // timestamps must be supplied.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS ai_characters (" +
                        "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                        "character_id INTEGER UNIQUE NOT NULL, " +
                        "name TEXT NOT NULL DEFAULT '', " +
                        "description TEXT DEFAULT '', " +
                        "channel_id TEXT DEFAULT '', " +
                        "avatar_url TEXT DEFAULT '', " +
                        "chat_user_id INTEGER NOT NULL, " +
                        "is_active INTEGER NOT NULL DEFAULT 1, " +
                        "time_created INTEGER NOT NULL, " +
                        "time_updated INTEGER NOT NULL, " +
                        "UNIQUE (character_id) ON CONFLICT REPLACE" +
                ");"
        );

        database.execSQL(
                "CREATE UNIQUE INDEX IF NOT EXISTS index_ai_characters_character_id " +
                        "ON ai_characters (character_id);"
        );

        // Rows have no uniqueness apart from id. time_read is nullable, and status defaults to 0.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS messages (" +
                        "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                        "from_user_id INTEGER NOT NULL, " +
                        "to_user_id INTEGER NOT NULL, " +
                        "body TEXT DEFAULT '', " +
                        "attachment TEXT, " +
                        "time_created INTEGER NOT NULL, " +
                        "time_read INTEGER, " +
                        "status INTEGER NOT NULL DEFAULT 0" +
                ");"
        );

        // game_id is a text key. puzzle and leader_board refer to it only through nullable game_id
        // columns, with no foreign key.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS game (" +
                        "game_id TEXT NOT NULL PRIMARY KEY, " +
                        "name TEXT, " +
                        "icon_url TEXT" +
                ");"
        );

        // puzzle_id is supplied as the rowid, and played defaults to 0 for each new puzzle.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS puzzle (" +
                        "puzzle_id INTEGER NOT NULL PRIMARY KEY, " +
                        "game_id TEXT, " +
                        "letters TEXT, " +
                        "answer TEXT, " +
                        "audio_url TEXT, " +
                        "image_url TEXT, " +
                        "played INTEGER NOT NULL DEFAULT 0" +
                ");"
        );

        // Keyed by user_id alone, so a user has one row whatever the game_id. A second game's
        // entry for the same user conflicts with the first.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS leader_board (" +
                        "user_id INTEGER NOT NULL PRIMARY KEY, " +
                        "game_id TEXT, " +
                        "rank INTEGER NOT NULL, " +
                        "score INTEGER NOT NULL, " +
                        "name TEXT, " +
                        "picture TEXT" +
                ");"
        );
    }

    /**
     * Copies every row of the given download table into ContentValues shaped for
     * downloaded_track_v3. Column indexes follow the projection order. Index 0, _id, is not
     * copied, so reinserted rows get fresh _id values. duration and fileSize are not read from the
     * table; they come from AppUtils applied to the stored path.
     */
    private static ArrayList readDownloadedTracks(
        SupportSQLiteDatabase database,
        String tableName
    ) {
        String[] projection = {
            "_id",
            "download_id",
            "track_id",
            "title",
            "channel_id",
            "path",
            "state",
            "progress"
        };
        SupportSQLiteQuery query = SupportSQLiteQueryBuilder
                .builder(tableName)
                .columns(projection)
                .create();
        // A null cursor, or a table with no rows, leaves the returned list empty.
        Cursor cursor = database.query(query);
        ArrayList arrayList = new ArrayList<ContentValues>();
        if (cursor != null) {
            // With zero rows getCount is 0 and the loop body never runs, so a failed move to the
            // first row has no effect.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                ContentValues values = new ContentValues();
                values.put("download_id", cursor.getInt(1));
                values.put("track_id", cursor.getInt(2));
                values.put("title", cursor.getString(3));
                values.put("channel_id", cursor.getString(4));
                values.put("path", cursor.getString(5));
                values.put("duration", AppUtils.getMediaDuration(cursor.getString(5)));
                values.put("state", cursor.getInt(6));
                values.put("progress", cursor.getInt(7));
                values.put("fileSize", AppUtils.getPathSize(cursor.getString(5)));
                arrayList.add(values);
                cursor.moveToNext();
            }

            // Closed only after every row has been copied into its own ContentValues.
            cursor.close();
        }

        return arrayList;
    }

    /**
     * Reads downloads from the version-1 table, keeping only those whose track_id also has a row
     * in Track. The inner join leaves out any download without a matching track, so such downloads
     * are not carried over.
     */
    private static ArrayList readDownloadedTracksJoined(
        SupportSQLiteDatabase database
    ) {
        String tableName = "Downloaded_Track_v1";
        // Yields "Downloaded_Track_v1 INNER JOIN Track ON Downloaded_Track_v1.track_id =
        // Track.track_id", which the builder below takes as its table expression.
        String joinClause = String.format(
            "%s INNER JOIN %s ON %s = %s",
            tableName,
            "Track",
            tableName + ".track_id",
            "Track" + ".track_id"
        );

        // _id and track_id are qualified with the download table so those values come from it; the
        // other columns are named without a table.
        String[] projection = {
            "Downloaded_Track_v1" + "." + "_id",
            "download_id",
            "Downloaded_Track_v1" + "." + "track_id",
            "title",
            "channel_id",
            "path",
            "state",
            "progress"
        };

        SupportSQLiteQuery query = SupportSQLiteQueryBuilder
                .builder(joinClause)
                .columns(projection)
                .create();

        Cursor cursor = database.query(query);
        ArrayList arrayList = new ArrayList<ContentValues>();
        if (cursor != null) {
            cursor.moveToFirst();

            // Same per-row copy as readDownloadedTracks. duration and fileSize are again derived
            // from the path at index 5.
            for (int i = 0; i < cursor.getCount(); i++) {
                ContentValues values = new ContentValues();
                values.put("download_id", cursor.getInt(1));
                values.put("track_id", cursor.getInt(2));
                values.put("title", cursor.getString(3));
                values.put("channel_id", cursor.getString(4));
                values.put("path", cursor.getString(5));
                values.put("duration", AppUtils.getMediaDuration(cursor.getString(5)));
                values.put("fileSize", AppUtils.getPathSize(cursor.getString(5)));
                values.put("state", cursor.getInt(6));
                values.put("progress", cursor.getInt(7));
                arrayList.add(values);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return arrayList;
    }

    /**
     * Makes six DAO calls in sequence, all with the same trackId. Each call stands alone: if one
     * throws, the earlier ones have already taken effect and the later ones do not run.
     * getInstance builds the database if no caller has done so yet.
     */
    private static void purgeTrackData(
        final Context context,
        final long trackId
    ) {
        // Goes through getInstance rather than an instance field, so it works on the thread pool
        // without a database reference being passed in.
        ObnonexDatabase obnonexDatabase = ObnonexDatabase.getInstance(context);
        obnonexDatabase.getFeedCleaner().deleteOlderThan(trackId);
        obnonexDatabase.getFeedUserTrackDao().deleteById(trackId);
        obnonexDatabase.getUserDao().deleteOlderThan(trackId);
        obnonexDatabase.getUpsertDao().deleteById(trackId);
        obnonexDatabase.getTrackDao2().deleteById(trackId);
        obnonexDatabase.getContentDao().deleteById(trackId);
    }

    /**
     * Runs once per upgrade, with toVersion equal to version. Order matters: old download rows are
     * read first, columns are added to kept tables, tables are dropped and recreated, and only
     * then are the saved rows written back. The tables they were read from may be among those just
     * dropped.
     */
    private static void migrate(
        SupportSQLiteDatabase database,
        int fromVersion,
        int toVersion
    ) {
        // Stays empty for stores below 9 and from 80 on, so nothing is written back for them.
        ArrayList list = new ArrayList<ContentValues>();

        // The three read ranges, 9 to 14, 15 to 26 and 27 to 79, don't overlap, so at most one of
        // them replaces the empty list. A store at 12 reads through the join on the version-1
        // table; a store at 20 reads the version-2 table.
        if (fromVersion >= 9 && fromVersion < 15) {
            list = readDownloadedTracksJoined(database);
        }

        if (fromVersion >= 15 && fromVersion < 27) {
            list = readDownloadedTracks(database, "Downloaded_Track_v2");
        }

        // The read happens before the ALTER; its projection does not name fileSize, so it works on
        // the table as it was. The new column lets the reinserted values, which carry fileSize,
        // fit the kept table.
        if (fromVersion >= 27 && fromVersion <= 79) {
            list = readDownloadedTracks(database, "Downloaded_Track_v3");
            database.execSQL(
                "ALTER TABLE downloaded_track_v3 ADD COLUMN fileSize INTEGER NOT NULL DEFAULT 0"
            );
        }

        // SQLite adds a NOT NULL column only when it has a non-null default, hence DEFAULT 1;
        // existing drafts get type 1.
        if (fromVersion >= 16 && fromVersion < 32) {
            database.execSQL(
                        "ALTER TABLE recording_draft ADD COLUMN type INTEGER NOT NULL DEFAULT 1"
            );
        }

        // Stores at 16 to 31 pass both this block and the one above, so they receive all four
        // columns. Stores at 32 to 37 get only these three.
        if (fromVersion >= 16 && fromVersion < 38) {
            database.execSQL("ALTER TABLE recording_draft ADD COLUMN category INTEGER");
            database.execSQL("ALTER TABLE recording_draft ADD COLUMN language INTEGER");
            database.execSQL("ALTER TABLE recording_draft ADD COLUMN channel_id TEXT");
        }

        // Drop tables
        database.execSQL("DROP TABLE IF EXISTS channel");
        // The download tables from versions 1 and 2 are not recreated by createTables, so their
        // rows last only in the list read above. Every other dropped table returns empty with its
        // current columns.
        database.execSQL("DROP TABLE IF EXISTS channel_category");
        database.execSQL("DROP TABLE IF EXISTS category");
        database.execSQL("DROP TABLE IF EXISTS track");
        database.execSQL("DROP TABLE IF EXISTS downloaded_track");
        database.execSQL("DROP TABLE IF EXISTS downloaded_track_v1");
        database.execSQL("DROP TABLE IF EXISTS downloaded_track_v2");
        database.execSQL("DROP TABLE IF EXISTS playlist");
        database.execSQL("DROP TABLE IF EXISTS tag");
        database.execSQL("DROP TABLE IF EXISTS comment");
        database.execSQL("DROP TABLE IF EXISTS user");
        database.execSQL("DROP TABLE IF EXISTS search_metadata");
        database.execSQL("DROP TABLE IF EXISTS feed");
        database.execSQL("DROP TABLE IF EXISTS feed_config");
        database.execSQL("DROP TABLE IF EXISTS home_feed");
        database.execSQL("DROP TABLE IF EXISTS feed_user_track");
        database.execSQL("DROP TABLE IF EXISTS explore_feed");
        database.execSQL("DROP TABLE IF EXISTS puzzle");
        database.execSQL("DROP TABLE IF EXISTS leader_board");
        database.execSQL("DROP TABLE IF EXISTS game");
        database.execSQL("DROP TABLE IF EXISTS live_station");
        database.execSQL("DROP TABLE IF EXISTS survey_question");
        database.execSQL("DROP TABLE IF EXISTS live_show");
        database.execSQL("DROP TABLE IF EXISTS role");
        database.execSQL("DROP TABLE IF EXISTS coin_transaction");
        database.execSQL("DROP TABLE IF EXISTS purchase_package");
        database.execSQL("DROP TABLE IF EXISTS ai_characters");
        database.execSQL("DROP TABLE IF EXISTS character_conversations");
        database.execSQL("DROP TABLE IF EXISTS messages");

        // From version 83 on, the two listen-event tables are kept, so createTables leaves their
        // rows and columns untouched.
        if (fromVersion <= 82) {
            database.execSQL("DROP TABLE IF EXISTS track_listen_event");
            database.execSQL("DROP TABLE IF EXISTS live_listen_event");
        }

        // Recreate tables
        ObnonexDatabase.createTables(database);

        // SQLite table names ignore case, so Downloaded_Track_v3 is the downloaded_track_v3 table
        // that createTables made sure exists. With CONFLICT_REPLACE, a saved row that matches a
        // stored track_id or download_id replaces it. For a store at 27 to 79, each row therefore
        // replaces its own original, now holding the recomputed duration and fileSize.
        for (Object obj : list) {
            ContentValues values = (ContentValues) obj;
            database.insert("Downloaded_Track_v3", SQLiteDatabase.CONFLICT_REPLACE, values);
        }
    }
}
