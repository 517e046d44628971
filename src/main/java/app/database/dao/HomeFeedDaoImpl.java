/*
 * Stores home feed items in the home_feed table and reads them back as a paged list for Room's
 * paging. Each item is joined with its track, the track's channel and user, the track's playlist
 * state and the item's category. Writes go through one insertion adapter and two shared delete
 * statements, all built once in the constructor and reused, and each write runs in its own
 * transaction. Reads build one joined query per factory. Every data source the factory creates
 * pages that same query and rebuilds FeedItemHolder objects from fixed column positions, so the
 * select list and the cursor indices must change together.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.data.Converters;
import app.data.FeedItemHolder;
import app.data.Schedule;
import app.data.ContentNode;
import app.data.Subscription;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;

public final class HomeFeedDaoImpl implements FeedUserTrackDao {
    /**
     * Room database that every statement and query here runs on; it also supplies the transactions
     * and the table change tracking the paged reads rely on.
     */
    private final RoomDatabase database;
    /**
     * Builds and reuses the compiled INSERT for ContentNode rows; insertAll hands it whole lists
     * at once.
     */
    private final EntityInsertionAdapter<ContentNode> feedItemInsertionAdapter;
    /**
     * Shared statements are compiled once and handed out by acquire; each caller must release the
     * statement after use so the next call can reuse it.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    private final SharedSQLiteStatement deleteOlderStatement;

    public HomeFeedDaoImpl(RoomDatabase database) {
        this.database = database;
        feedItemInsertionAdapter = new EntityInsertionAdapter<ContentNode>(database) {
            @Override
            protected String createQuery() {
                // INSERT OR REPLACE makes an incoming row replace any stored row it conflicts with
                // on a key, instead of failing. nullif(?, 0) turns a first parameter of 0 into
                // NULL, so a kind of 0 is written to _id as NULL.
                return "INSERT OR REPLACE INTO `home_feed` (`_id`,`view_type`,`unique_view_type`,`metadata_track_id`,`metadata_category_id`,`metadata_channel_id`,`metadata_extra`,`time_created`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, ContentNode value) {
                // Parameters are bound by position in the column order of the INSERT: kind to _id
                // through nullif, owner id to view_type, score to unique_view_type, parent id to
                // metadata_track_id, sort order to metadata_category_id, label to
                // metadata_channel_id, payload to metadata_extra and timestamp to time_created.
                statement.bindLong(1, value.getKind());
                statement.bindLong(2, value.getOwnerId());
                // Boxed values are checked for null first, because intValue() on a null would
                // throw; a null is written as SQL NULL.
                if (value.getScore() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, value.getScore().intValue());
                }
                if (value.getParentId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, value.getParentId().intValue());
                }
                if (value.getSortOrder() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, value.getSortOrder().intValue());
                }
                if (value.getLabel() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getLabel());
                }
                // The payload is turned into a JSON string by Converters; a null result is stored
                // as NULL, and convertRows reads column 6 back through Converters.toJsonObject.
                String extra = Converters.fromJsonObject(value.getPayload());
                if (extra == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, extra);
                }
                statement.bindLong(8, value.getTimestamp());
            }
        };
        // Empties home_feed outright; used by deleteAll.
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM home_feed";
            }
        };
        // Deletes by a time_created cutoff that is bound at call time; used by deleteById.
        deleteOlderStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM home_feed WHERE time_created < ?";
            }
        };
    }

    /**
     * Room needs no converter instances for this DAO, since the JSON conversions are made by
     * direct calls on Converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public DataSource.Factory<Integer, FeedItemHolder> getFeedTracks() {
        // The query is acquired once per call to getFeedTracks and shared by every data source the
        // returned factory creates. Columns are selected in a fixed order and read back by index:
        // 0 to 7 are home_feed, 8 to 27 track, 28 to 39 channel, 40 to 52 user, 53 the playlist
        // state and 54 the category name. Every join is LEFT OUTER, so a feed item is kept even
        // without a matching track. Channel, user and playlist are reached only through the
        // track's columns.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT home_feed._id as _id, " +
                "view_type, " +
                "unique_view_type, " +
                "metadata_track_id, " +
                "metadata_category_id, " +
                "metadata_channel_id, " +
                "metadata_extra, " +
                "home_feed.time_created, " +

                "track._id as track__id, " +
                "track.track_id as track_track_id, " +
                "track.title as track_title, "+
                "track.tags as track_tags, "+
                "track.channel_id as track_channel_id, "+
                "track.user_id as track_user_id, "+
                "track.upload_ts as track_upload_ts, "+
                "track.url as track_url, "+
                "track.status as track_status, "+
                "track.flags as track_flags, "+
                "track.plays_count as track_plays_count, "+
                "track.comments_count as track_comments_count, "+
                "track.reaction_type as track_reaction_type, "+
                "track.likes_count as track_likes_count, "+
                "track.shares_count as track_shares_count, "+
                "track.video_url as track_video_url, "+
                "track.weight as track_weight, "+
                "track.time_spent as track_time_spent, "+
                "track.object_metadata as track_object_metadata, "+
                "track.type as track_type, "+

                "channel._id as channel__id, "+
                "channel.channel_id as channel_channel_id, "+
                "channel.name as channel_name, "+
                "channel.description as channel_description, "+
                "channel.img_url as channel_img_url, "+
                "channel.language as channel_language, "+
                "channel.client_flags as channel_client_flags, "+
                "channel.category as channel_category, "+
                "channel.subscribed as channel_subscribed, "+
                "channel.creator as channel_creator, "+
                "channel.subscribers_count as channel_subscribers_count, "+
                "channel.comments_count as channel_comments_count, "+

                "user._id as user__id, "+
                "user.user_id as user_user_id, "+
                "user.first_name as user_first_name, "+
                "user.last_name as user_last_name, "+
                "user.picture as user_picture, "+
                "user.bio as user_bio, "+
                "user.rank as user_rank, "+
                "user.following as user_following, "+
                "user.followers_count as user_followers_count, "+
                "user.following_count as user_following_count, "+
                "user.subscription_count as user_subscription_count, "+
                "user.flags as user_flags, "+
                "user.weight as user_weight, "+

                "playlist.state as playback_state, " +
                "category.category_name as category_name "+

                "FROM home_feed " +
                "LEFT OUTER JOIN track ON home_feed.metadata_track_id = track.track_id " +
                "LEFT OUTER JOIN channel ON track.channel_id = channel.channel_id " +
                "LEFT OUTER JOIN user ON track.user_id = user.user_id " +
                "LEFT OUTER JOIN playlist on track.track_id = playlist.track_id " +
                "LEFT OUTER JOIN category on home_feed.metadata_category_id = category.category_id",
                0);
        // Each create() builds a fresh data source, which the paging library asks for again after
        // an invalidation.
        return new DataSource.Factory<Integer, FeedItemHolder>() {
            @Override
            public LimitOffsetDataSource<FeedItemHolder> create() {
                // LimitOffsetDataSource pages this query by row limit and offset. It invalidates
                // itself when any listed table changes, so a write to home_feed, track, channel,
                // user, playlist or category reloads the list.
                return new LimitOffsetDataSource<FeedItemHolder>(database, query, false, true, "home_feed", "track",
                        "channel", "user", "playlist", "category") {
                    // converts the joined rows into feed item holders
                    @Override
                    protected List<FeedItemHolder> convertRows(Cursor cursor)
                    {
                        // Sized to the rows in this page's cursor, since every row yields exactly
                        // one holder.
                        List<FeedItemHolder> results = new ArrayList<FeedItemHolder>(cursor.getCount());
                        while (cursor.moveToNext())
                        {
                            final ContentNode feedItem = new ContentNode();
                            // The first eight columns fill the ContentNode in the same pairing
                            // insertAll binds them: _id to kind, view_type to owner id, and so on.
                            // Nullable columns are mapped back to null.
                            feedItem.setKind(cursor.getInt(0));
                            feedItem.setOwnerId(cursor.getInt(1));
                            feedItem.setScore(cursor.isNull(2) ? null : cursor.getInt(2));
                            feedItem.setParentId(cursor.isNull(3) ? null : cursor.getInt(3));
                            feedItem.setSortOrder(cursor.isNull(4) ? null : cursor.getInt(4));
                            feedItem.setLabel(cursor.isNull(5) ? null : cursor.getString(5));
                            feedItem.setPayload(Converters.toJsonObject(cursor.isNull(6) ? null : cursor.getString(6)));
                            // time_created is read as a long, matching the long bound on insert.
                            feedItem.setTimestamp(cursor.getLong(7));

                            // a joined part stays null when all of its columns are null
                            final Subscription subscription;
                            // Column 53, playback_state, is checked together with every track,
                            // channel and user column, 8 to 52. If none of them has a value, the
                            // item had no matching track and gets no Subscription; for example, a
                            // feed row whose metadata_track_id is NULL ends here. If any one is
                            // set, a Subscription is built even if some of its parts stay null.
                            if (cursor.isNull(53)&&cursor.isNull(8)&&cursor.isNull(9)&&cursor.isNull(10)&&cursor.isNull(11)&&cursor.isNull(12)&&cursor.isNull(13)&&cursor.isNull(14)&&cursor.isNull(15)&&cursor.isNull(16)&&cursor.isNull(17)&&cursor.isNull(18)&&cursor.isNull(19)&&cursor.isNull(20)&&cursor.isNull(21) &&cursor.isNull(22)&&cursor.isNull(23)&&cursor.isNull(24)&&cursor.isNull(25)&&cursor.isNull(26)&&cursor.isNull(27)&&cursor.isNull(28)&&cursor.isNull(29)&&cursor.isNull(30)&&cursor.isNull(31)&&cursor.isNull(32)&&cursor.isNull(33)&&cursor.isNull(34)&&cursor.isNull(35)&&cursor.isNull(36)&&cursor.isNull(37)&&cursor.isNull(38) &&cursor.isNull(39)&&cursor.isNull(40)&&cursor.isNull(41)&&cursor.isNull(42)&&cursor.isNull(43)&&cursor.isNull(44)&&cursor.isNull(45)&&cursor.isNull(46)&&cursor.isNull(47)&&cursor.isNull(48)&&cursor.isNull(49)&&cursor.isNull(50)&&cursor.isNull(51)&&cursor.isNull(52)) {
                                subscription = null;
                            } else {
                                final Track track;
                                // A Track is built from columns 8 to 27 unless all twenty are
                                // null. Nullable text and the user id stay null, while counters,
                                // flags, weight and type are read with getInt or getDouble.
                                if (cursor.isNull(8)&&cursor.isNull(9)&&cursor.isNull(10)&&cursor.isNull(11)&&cursor.isNull(12)&&cursor.isNull(13)&&cursor.isNull(14)&&cursor.isNull(15)&&cursor.isNull(16)&&cursor.isNull(17)&&cursor.isNull(18)&&cursor.isNull(19)&&cursor.isNull(20)&&cursor.isNull(21)&&cursor.isNull(22)&&cursor.isNull(23)&&cursor.isNull(24)&&cursor.isNull(25)&&cursor.isNull(26)&&cursor.isNull(27)) {
                                    track = null;
                                } else {
                                    track = new Track();
                                    track.setRank(cursor.getInt(8));   // _id from track table
                                    track.setTrackId(cursor.getInt(9));
                                    track.setTitle(cursor.isNull(10) ? null : cursor.getString(10));
                                    track.setTags(cursor.isNull(11) ? null : cursor.getString(11));
                                    track.setChannelId(cursor.isNull(12) ? null : cursor.getString(12));
                                    track.setUserId(cursor.isNull(13) ? null : cursor.getInt(13));
                                    track.setUploadTs(cursor.getInt(14));
                                    track.setUrl(cursor.isNull(15) ? null : cursor.getString(15));
                                    track.setStatus(cursor.getInt(16));
                                    track.setFlags(cursor.getInt(17));
                                    track.setPlaysCount(cursor.getInt(18));
                                    track.setCommentsCount(cursor.getInt(19));
                                    track.setReactionType(cursor.getInt(20));
                                    track.setLikesCount(cursor.getInt(21));
                                    track.setSharesCount(cursor.getInt(22));
                                    track.setVideoUrl(cursor.isNull(23) ? null : cursor.getString(23));
                                    track.setWeight(cursor.getDouble(24));
                                    track.setTimeSpent(cursor.getInt(25));
                                    // object_metadata goes through the same JSON conversion as
                                    // metadata_extra, and a null column is passed on as null.
                                    track.setObjectMetadata(Converters.toJsonObject(cursor.isNull(26) ? null : cursor.getString(26)));
                                    track.setType(cursor.getInt(27));
                                }

                                final Schedule schedule;
                                // The channel columns 28 to 39 become a Schedule; they hold values
                                // only when the track's channel_id matched a channel row.
                                if (cursor.isNull(28)&&cursor.isNull(29)&&cursor.isNull(30)&&cursor.isNull(31)&&cursor.isNull(32)&&cursor.isNull(33)&&cursor.isNull(34)&&cursor.isNull(35)&&cursor.isNull(36)&&cursor.isNull(37)&&cursor.isNull(38)&&cursor.isNull(39)) {
                                    schedule = null;
                                } else {
                                    schedule = new Schedule();
                                    // Positional pairing: channel _id to sequence number,
                                    // channel_id to title, name to slug, description to
                                    // description, img_url to category, then language,
                                    // client_flags, category, subscribed, creator,
                                    // subscribers_count and comments_count to version, rank,
                                    // depth, offset, episodes, max retries and level.
                                    schedule.setSequenceNo(cursor.getInt(28));
                                    schedule.setTitle(cursor.isNull(29) ? null : cursor.getString(29));
                                    schedule.setSlug(cursor.isNull(30) ? null : cursor.getString(30));
                                    schedule.setDescription(cursor.isNull(31) ? null : cursor.getString(31));
                                    schedule.setCategory(cursor.isNull(32) ? null : cursor.getString(32));
                                    schedule.setVersion(cursor.getInt(33));
                                    schedule.setRank(cursor.getInt(34));
                                    schedule.setDepth(cursor.getInt(35));
                                    schedule.setOffset(cursor.getInt(36));
                                    schedule.setEpisodes(cursor.getInt(37));
                                    schedule.setMaxRetries(cursor.getInt(38));
                                    schedule.setLevel(cursor.getInt(39));
                                }

                                final User user;
                                // The user columns 40 to 52 become a User, present only when the
                                // track's user_id matched a user row.
                                if (cursor.isNull(40)&&cursor.isNull(41)&&cursor.isNull(42)&&cursor.isNull(43)&&cursor.isNull(44)&&cursor.isNull(45)&&cursor.isNull(46)&&cursor.isNull(47)&&cursor.isNull(48)&&cursor.isNull(49)&&cursor.isNull(50)&&cursor.isNull(51)&&cursor.isNull(52)) {
                                    user = null;
                                } else {
                                    user = new User();
                                    // Positional pairing: user _id to index; user_id, names,
                                    // picture and bio as named; rank to age; following,
                                    // followers_count, following_count and subscription_count to
                                    // following, friends, sessions and level; flags to upload
                                    // count; weight to rating.
                                    user.setIndex(cursor.getInt(40));
                                    user.setUserId(cursor.getInt(41));
                                    user.setFirstName(cursor.isNull(42) ? null : cursor.getString(42));
                                    user.setLastName(cursor.isNull(43) ? null : cursor.getString(43));
                                    user.setPicture(cursor.isNull(44) ? null : cursor.getString(44));
                                    user.setBio(cursor.isNull(45) ? null : cursor.getString(45));
                                    user.setAge(cursor.getInt(46));
                                    user.setFollowing(cursor.isNull(47) ? null : cursor.getInt(47));
                                    user.setFriends(cursor.isNull(48) ? null : cursor.getInt(48));
                                    user.setSessions(cursor.isNull(49) ? null : cursor.getInt(49));
                                    user.setLevel(cursor.isNull(50) ? null : cursor.getInt(50));
                                    user.setUploadCount(cursor.getInt(51));
                                    // Rating is boxed so that a NULL weight stays null instead of
                                    // becoming a number.
                                    user.setRating(cursor.isNull(52) ? null : Double.valueOf(cursor.getDouble(52)));
                                }
                                subscription = new Subscription();
                                // The track's playlist state becomes the subscription version. The
                                // three parts are attached as they came out, and any of them may
                                // be null.
                                subscription.setVersion(cursor.getInt(53));
                                subscription.setChannel(track);
                                subscription.setDetails(schedule);
                                subscription.setProfile(user);
                            }

                            FeedItemHolder holder;
                            holder = new FeedItemHolder();
                            // Column 54 is the category name joined through metadata_category_id;
                            // it becomes the holder's tag, or null when no category matched.
                            holder.setTag(cursor.isNull(54) ? null : cursor.getString(54));
                            holder.setItem(feedItem);
                            // A holder always has its feed item, while extras is null for items
                            // without a matching track.
                            holder.setExtras(subscription);
                            results.add(holder);
                        }
                        return results;
                    }
                };
            }
        };
    }

    @Override
    public void insertAll(List<? extends ContentNode> simpleFeedItems) {
        // Room's guard throws if this is called inside a suspending transaction, where the
        // blocking transaction below must not run.
        database.assertNotSuspendingTransaction();
        // The whole list is written in one transaction. If any row throws, endTransaction runs
        // without setTransactionSuccessful and every row of this call is rolled back. An empty
        // list commits an empty transaction.
        database.beginTransaction();
        try {
            feedItemInsertionAdapter.insert(simpleFeedItems);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // delete rows created before the given time
    @Override
    public void deleteById(long position) {
        database.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the transaction and released in the outer
        // finally, so it returns to the shared pool even when the delete or the transaction fails.
        SupportSQLiteStatement statement = deleteOlderStatement.acquire();
        // The argument is compared with time_created by a strict less-than: with 1000, a row
        // stamped 999 is deleted and one stamped 1000 is kept.
        statement.bindLong(1, position);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteOlderStatement.release(statement);
        }
    }

    // delete all rows of home_feed
    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        // Runs the shared DELETE in its own transaction, with the same acquire and release pattern
        // as deleteById.
        SupportSQLiteStatement statement = deleteAllStatement.acquire();
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteAllStatement.release(statement);
        }
    }

    // get number of rows in home_feed
    @Override
    public int getCount() {
        // The query has no bound arguments; it is released in the finally together with the cursor
        // so the acquired object goes back to Room's pool.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select count(*) from home_feed", 0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // count(*) returns one row; the fallback of 0 covers only a cursor with no rows.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
