/*
 * Declares Room access to the feed table: a replacing bulk insert, a full wipe, updates keyed by
 * channel, user or track, a paged read joined with playlist state, and two aggregate reads.
 */
package com.obnonex.www.obnonex.db;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obnonex.www.obnonex.data.FeedEntity;
import com.obnonex.www.obnonex.feed.FeedItem;

import java.util.List;

@Dao
public interface FeedDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<FeedEntity> feed);

    @Query("DELETE FROM feed")
    void delete();

    @Query("UPDATE feed set subscribed = :type where channel_id=:channel_id")
    void updateSubscriptionType(String channel_id, int type);

    @Query("UPDATE feed set following = :type where user_id=:user_id")
    void updateFollowingType(long user_id, int type);

    /**
     * likes_count shifts by the delta, e.g. 8 with +1 becomes 9.
     */
    @Query("UPDATE feed SET reaction_type = :reactionType, likes_count = likes_count + :likesCountDelta WHERE track_id=:trackId")
    void updateReactionType(int trackId, int reactionType, int likesCountDelta);

    /**
     * The outer join keeps feed rows with no playlist match; their state column is NULL.
     */
    @Query("SELECT feed.*, playlist.state FROM feed "+
    "LEFT OUTER JOIN playlist on feed.track_id = playlist.track_id ORDER BY id")
    DataSource.Factory<Integer, FeedItem> getFeed();

    @Query("SELECT count(*) FROM feed")
    int getCount();

    @Query("SELECT min(upload_ts) FROM feed")
    int getMinTimestamp();
}
