/*
 * Room data-access implementation for the feed_user_track table, which holds an _id and a track_id
 * per row. insertAll writes a batch of FeedUserTrack rows in one transaction, deleteAll empties
 * the table, and getCount reports how many rows it holds. getFeedTracks returns a paging factory
 * whose data sources read feed rows in _id order, joined to their track, that track's user and any
 * playlist state, and turn each row into a PlaybackRecord holding a Track and a User. Those
 * sources watch the four tables they read, so writes through insertAll or deleteAll invalidate
 * pages already loaded.
 */
package app.database.dao;

import androidx.room.util.DBUtil;
import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import app.data.Converters;
import app.data.FeedUserTrack;
import app.data.PlaybackRecord;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each instance builds its adapters and delete statement once and reuses them for every call.
 */
public final class FeedTrackDaoImpl implements FeedTrackDao {
    private final RoomDatabase database;

    /**
     * Replacing insert of FeedUserTrack rows; the one insertAll uses.
     */
    private final EntityInsertionAdapter<FeedUserTrack> insertAdapter;

    /**
     * Same SQL and binding as insertAdapter, except that a row clashing on a key is skipped
     * instead of replacing the existing one.
     */
    private final EntityInsertionAdapter<FeedUserTrack> insertIgnoreAdapter;

    /**
     * Compiled once and reused; it has no parameters.
     */
    private final SharedSQLiteStatement deleteStatement;

    public FeedTrackDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<FeedUserTrack>(database) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL and passes any other id through. An
                // id of 7 stores 7, while an id of 0 stores NULL in _id.
                return "INSERT OR REPLACE INTO `feed_user_track` (`_id`,`track_id`) VALUES (nullif(?, 0),?)";
            }

            protected void bind(SupportSQLiteStatement stmt, FeedUserTrack value) {
                // getId goes to the nullif placeholder, so 0 means "no id given".
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getTrackId());
            }
        };
        this.insertIgnoreAdapter = new EntityInsertionAdapter<FeedUserTrack>(database) {
            @Override
            protected String createQuery() {
                // OR IGNORE leaves the existing row untouched on a key clash and reports no error.
                return "INSERT OR IGNORE INTO `feed_user_track` (`_id`,`track_id`) VALUES (nullif(?, 0),?)";
            }

            protected void bind(SupportSQLiteStatement stmt, FeedUserTrack value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getTrackId());
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every feed row is removed.
                final String query = "DELETE FROM feed_user_track";
                return query;
            }
        };
    }

    // This DAO needs no type converters.
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insertAll(final List t) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The adapter runs its statement once for each element of the list, in list order.
            insertAdapter.insert(t);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public DataSource.Factory getFeedTracks() {
        // The aliases prefix each column with its table so that same-named columns, such as _id,
        // flags and weight, stay distinct. The two INNER JOINs drop feed rows whose track or user
        // is missing; the LEFT JOIN keeps rows with no playlist entry.
        final String sql = "SELECT track._id as track__id, track.track_id as track_track_id, track.title as track_title, track.tags as track_tags, track.channel_id as track_channel_id, track.user_id as track_user_id, track.object_metadata as track_object_metadata, track.flags as track_flags, track.plays_count as track_plays_count, track.url as track_url, track.comments_count as track_comments_count, track.reaction_type as track_reaction_type, track.likes_count as track_likes_count, track.shares_count as track_shares_count, track.video_url as track_video_url, track.weight as track_weight, track.time_spent as track_time_spent, track.type as track_type, track.upload_ts as track_upload_ts, user._id as user__id, user.user_id as user_user_id, user.first_name as user_first_name, user.last_name as user_last_name, user.picture as user_picture, user.bio as user_bio, user.rank as user_rank, user.following as user_following, user.followers_count as user_followers_count, user.following_count as user_following_count, user.subscription_count as user_subscription_count, user.flags as user_flags, user.weight as user_weight, playlist.state as playlist_state"
                + " FROM feed_user_track"
                + " INNER JOIN track ON feed_user_track.track_id = track.track_id"
                + " INNER JOIN USER ON track.user_id = user.user_id"
                + " LEFT OUTER JOIN playlist ON feed_user_track.track_id = playlist.track_id"
                + " ORDER BY feed_user_track._id";
        // A single query object is shared by every data source this factory creates.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        final DataSource.Factory _result = new DataSource.Factory() {
            @Override
            public LimitOffsetDataSource create() {
                // Room wraps the query with LIMIT and OFFSET for each page and invalidates the
                // source when any of the four listed tables changes.
                return new LimitOffsetDataSource(database, query, false, true, "feed_user_track", "track", "USER", "playlist") {
                    @Override
                    protected List convertRows(final Cursor cursor) {
                        // These are positions in SELECT order: 0 to 18 are the track columns, 19
                        // to 31 the user columns, and 32 is playlist_state. The local names do not
                        // match those columns, so go by position when editing the SELECT.
                        final int _cursorIndexOfTrackTrackId = 0;
                        final int _cursorIndexOfId = 1;
                        final int _cursorIndexOfTrackTitle = 2;
                        final int _cursorIndexOfTrackArtists = 3;
                        final int _cursorIndexOfTrackAlbum = 4;
                        final int _cursorIndexOfTrackGenres = 5;
                        final int _cursorIndexOfTrackWeights = 6;
                        final int _cursorIndexOfTrackListeners = 7;
                        final int _cursorIndexOfTrackImg = 8;
                        final int _cursorIndexOfTrackUrl = 9;
                        final int _cursorIndexOfTrackMbId = 10;
                        final int _cursorIndexOfTrackTrackIndex = 11;
                        final int _cursorIndexOfTrackFavourites = 12;
                        final int _cursorIndexOfTrackUserFavourites = 13;
                        final int _cursorIndexOfTrackRuntime = 14;
                        final int _cursorIndexOfTrackSrc = 15;
                        final int _cursorIndexOfTrackType = 16;
                        final int _cursorIndexOfTrackTranscripts = 17;
                        final int _cursorIndexOfTrackRecommendedAmount = 18;
                        final int _cursorIndexOfRank = 19;
                        final int _cursorIndexOfCreator = 20;
                        final int _cursorIndexOfChannelName = 21;
                        final int _cursorIndexOfChannelImg = 22;
                        final int _cursorIndexOfChannelFollowing = 23;
                        final int _cursorIndexOfChannelCreator = 24;
                        final int _cursorIndexOfChannelDescription = 25;
                        final int _cursorIndexOfLocation = 26;
                        final int _cursorIndexOfCount = 27;
                        final int _cursorIndexOfOther = 28;
                        final int _cursorIndexOfOccupation = 29;
                        final int _cursorIndexOfWage = 30;
                        final int _cursorIndexOfUserWeight = 31;
                        final int _cursorIndexOfPlaylistState = 32;
                        // Holds one PlaybackRecord per row of the page being loaded.
                        final List _result = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            // The Track is left null only when all 19 track columns are NULL; a
                            // single non-null track column is enough to build one.
                            final boolean track_nullable = cursor.isNull(_cursorIndexOfTrackTrackId)
                                    && cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfTrackTitle)
                                    && cursor.isNull(_cursorIndexOfTrackArtists) && cursor.isNull(_cursorIndexOfTrackAlbum)
                                    && cursor.isNull(_cursorIndexOfTrackGenres) && cursor.isNull(_cursorIndexOfTrackWeights)
                                    && cursor.isNull(_cursorIndexOfTrackListeners) && cursor.isNull(_cursorIndexOfTrackImg)
                                    && cursor.isNull(_cursorIndexOfTrackUrl) && cursor.isNull(_cursorIndexOfTrackMbId)
                                    && cursor.isNull(_cursorIndexOfTrackTrackIndex) && cursor.isNull(_cursorIndexOfTrackFavourites)
                                    && cursor.isNull(_cursorIndexOfTrackUserFavourites) && cursor.isNull(_cursorIndexOfTrackRuntime)
                                    && cursor.isNull(_cursorIndexOfTrackSrc) && cursor.isNull(_cursorIndexOfTrackType)
                                    && cursor.isNull(_cursorIndexOfTrackTranscripts)
                                    && cursor.isNull(_cursorIndexOfTrackRecommendedAmount);
                            final Track track;
                            if (track_nullable) {
                                track = null;
                            } else {
                                track = new Track();
                                // Position 0 is track._id, which goes to rank; position 1 is
                                // track.track_id.
                                track.setRank(cursor.getInt(_cursorIndexOfTrackTrackId));
                                track.setTrackId(cursor.getInt(_cursorIndexOfId));
                                if (cursor.isNull(_cursorIndexOfTrackTitle)) {
                                    track.setTitle(null);
                                } else {
                                    track.setTitle(cursor.getString(_cursorIndexOfTrackTitle));
                                }

                                if (cursor.isNull(_cursorIndexOfTrackArtists)) {
                                    track.setTags(null);
                                } else {
                                    track.setTags(cursor.getString(_cursorIndexOfTrackArtists));
                                }
                                if (cursor.isNull(_cursorIndexOfTrackAlbum)) {
                                    track.setChannelId(null);
                                } else {
                                    track.setChannelId(cursor.getString(_cursorIndexOfTrackAlbum));
                                }
                                // user_id is kept nullable: NULL becomes a null userId rather than
                                // a number.
                                if (cursor.isNull(_cursorIndexOfTrackGenres)) {
                                    track.setUserId(null);
                                } else {
                                    track.setUserId(cursor.getInt(_cursorIndexOfTrackGenres));
                                }
                                final String _tmp;
                                if (cursor.isNull(_cursorIndexOfTrackWeights)) {
                                    _tmp = null;
                                } else {
                                    _tmp = cursor.getString(_cursorIndexOfTrackWeights);
                                }
                                // object_metadata goes through Converters.toJsonObject, and so
                                // does a null value.
                                track.setObjectMetadata(Converters.toJsonObject(_tmp));
                                track.setFlags(cursor.getInt(_cursorIndexOfTrackListeners));
                                track.setPlaysCount(cursor.getInt(_cursorIndexOfTrackImg));
                                if (cursor.isNull(_cursorIndexOfTrackUrl)) {
                                    track.setUrl(null);
                                } else {
                                    track.setUrl(cursor.getString(_cursorIndexOfTrackUrl));
                                }
                                track.setCommentsCount(cursor.getInt(_cursorIndexOfTrackMbId));
                                track.setReactionType(cursor.getInt(_cursorIndexOfTrackTrackIndex));
                                track.setLikesCount(cursor.getInt(_cursorIndexOfTrackFavourites));
                                track.setSharesCount(cursor.getInt(_cursorIndexOfTrackUserFavourites));
                                if (cursor.isNull(_cursorIndexOfTrackRuntime)) {
                                    track.setVideoUrl(null);
                                } else {
                                    track.setVideoUrl(cursor.getString(_cursorIndexOfTrackRuntime));
                                }
                                // Position 15 is track.weight, read as a double.
                                track.setWeight(cursor.getDouble(_cursorIndexOfTrackSrc));
                                track.setTimeSpent(cursor.getInt(_cursorIndexOfTrackType));
                                track.setType(cursor.getInt(_cursorIndexOfTrackTranscripts));
                                track.setUploadTs(cursor.getInt(_cursorIndexOfTrackRecommendedAmount));
                            }
                            User User;
                            // The User is left null only when all 13 user columns are NULL,
                            // mirroring the Track check above.
                            final boolean User_nullable = cursor.isNull(_cursorIndexOfRank)
                                    && cursor.isNull(_cursorIndexOfCreator) && cursor.isNull(_cursorIndexOfChannelName)
                                    && cursor.isNull(_cursorIndexOfChannelImg) && cursor.isNull(_cursorIndexOfChannelFollowing)
                                    && cursor.isNull(_cursorIndexOfChannelCreator) && cursor.isNull(_cursorIndexOfChannelDescription)
                                    && cursor.isNull(_cursorIndexOfLocation) && cursor.isNull(_cursorIndexOfCount)
                                    && cursor.isNull(_cursorIndexOfOther) && cursor.isNull(_cursorIndexOfOccupation)
                                    && cursor.isNull(_cursorIndexOfWage) && cursor.isNull(_cursorIndexOfUserWeight);
                            if (User_nullable) {
                                User = null;
                            } else {
                                User = new User();
                                User.setIndex(cursor.getInt(_cursorIndexOfRank));
                                User.setUserId(cursor.getInt(_cursorIndexOfCreator));
                                if (cursor.isNull(_cursorIndexOfChannelName)) {
                                    User.setFirstName(null);
                                } else {
                                    User.setFirstName(cursor.getString(_cursorIndexOfChannelName));
                                }
                                if (cursor.isNull(_cursorIndexOfChannelImg)) {
                                    User.setLastName(null);
                                } else {
                                    User.setLastName(cursor.getString(_cursorIndexOfChannelImg));
                                }
                                if (cursor.isNull(_cursorIndexOfChannelFollowing)) {
                                    User.setPicture(null);
                                } else {
                                    User.setPicture(cursor.getString(_cursorIndexOfChannelFollowing));
                                }
                                if (cursor.isNull(_cursorIndexOfChannelCreator)) {
                                    User.setBio(null);
                                } else {
                                    User.setBio(cursor.getString(_cursorIndexOfChannelCreator));
                                }
                                // Position 25 is user.rank; setAge is called without a null check.
                                User.setAge(cursor.getInt(_cursorIndexOfChannelDescription));
                                if (cursor.isNull(_cursorIndexOfLocation)) {
                                    User.setFollowing(null);
                                } else {
                                    User.setFollowing(cursor.getInt(_cursorIndexOfLocation));
                                }
                                if (cursor.isNull(_cursorIndexOfCount)) {
                                    User.setFriends(null);
                                } else {
                                    User.setFriends(cursor.getInt(_cursorIndexOfCount));
                                }
                                if (cursor.isNull(_cursorIndexOfOther)) {
                                    User.setSessions(null);
                                } else {
                                    User.setSessions(cursor.getInt(_cursorIndexOfOther));
                                }
                                if (cursor.isNull(_cursorIndexOfOccupation)) {
                                    User.setLevel(null);
                                } else {
                                    User.setLevel(cursor.getInt(_cursorIndexOfOccupation));
                                }
                                User.setUploadCount(cursor.getInt(_cursorIndexOfWage));
                                // A NULL user weight stays a null Double rather than becoming 0.0.
                                final Double _tmpWeight;
                                if (cursor.isNull(_cursorIndexOfUserWeight)) {
                                    _tmpWeight = null;
                                } else {
                                    _tmpWeight = cursor.getDouble(_cursorIndexOfUserWeight);
                                }
                                User.setRating(_tmpWeight);
                            }
                            final PlaybackRecord _item;
                            // Built for every row, even when the Track and User are both null; the
                            // position comes from the LEFT JOIN's playlist_state.
                            _item = new PlaybackRecord();
                            _item.setPosition(cursor.getInt(_cursorIndexOfPlaylistState));
                            // The Track is stored as the podcast and the User as the genre.
                            _item.setPodcast(track);
                            _item.setGenre(User);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
        return _result;
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement stmt = deleteStatement.acquire();
        try {
            database.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteStatement.release(stmt);
        }
    }

    @Override
    public int getCount() {
        final String sql = "SELECT count(*) FROM feed_user_track";
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            final int result;
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            } else {
                result = 0;
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
