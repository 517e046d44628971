/*
 * Declares Room access to the channel table: inserts that replace or skip rows whose key already
 * exists, a subscription update, a full wipe, and an observable read capped at a given row count.
 */
package com.obnonex.www.obnonex.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obnonex.www.obnonex.data.ChannelEntity;

import java.util.List;

@Dao
public interface ChannelDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<ChannelEntity> channel);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertIgnore(List<ChannelEntity> channels);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertIgnore(ChannelEntity channel);

    /**
     * Sets the subscription state and shifts the stored count by delta, e.g. a count of 40 with
     * delta -1 becomes 39.
     */
    @Query("UPDATE channel SET subscribed=:type, subscribers_count=subscribers_count + :delta " +
            "WHERE channel_id=:channel_id")
    void updateSubscriptionCount(String channel_id, int type, int delta);

    @Query("DELETE FROM channel")
    void deleteAll();

    @Query("SELECT * FROM channel LIMIT :limit")
    LiveData<List<ChannelEntity>> getChannelList(int limit);

}
