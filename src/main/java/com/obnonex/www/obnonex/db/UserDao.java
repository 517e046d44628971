/*
 * Declares Room inserts that skip conflicting users, one at a time or in bulk, and an update that
 * sets the following column and shifts followers_count by delta.
 */
package com.obnonex.www.obnonex.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obnonex.www.obnonex.data.UserEntity;

import java.util.List;

@Dao
public interface UserDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertIgnore(UserEntity user);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertIgnore(List<UserEntity> user);

    /**
     * A negative delta lowers the count.
     */
    @Query("UPDATE user SET following=:type, followers_count=followers_count + :delta WHERE user_id=:user_id")
    void updateFollowingCount(long user_id, int type, int delta);
}
