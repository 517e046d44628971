/*
 * Room contract for role rows: a LiveData view of roles joined with their users, bulk delete by
 * channel, and bulk insert with replace.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.data.PageWindow;
import app.data.ResourceLookup;

import java.util.List;

@Dao
public interface RoleDao {
    /**
     * User columns get a user_ prefix so they stay apart from role columns such as role.user_id in
     * one flat result. The inner join drops roles whose user_id has no user row.
     */
    @Query("SELECT DISTINCT role.*, user._id as user__id, user.user_id as user_user_id, user.bio as user_bio,"
            + "user.blocking as user_blocking, user.first_name as user_first_name, user.flags as user_flags, "
            + "user.followers_count as user_followers_count, user.following as user_following, "
            + "user.following_count as user_following_count, user.last_name as user_last_name, "
            + "user.picture as user_picture, user.rank as user_rank, "
            + "user.subscription_count as user_subscription_count, user.time_created as user_time_created, "
            + "user.weight as user_weight FROM role "
            + "join user on user.user_id = role.user_id "
            + "WHERE role.channel_id=:channelId and role.language=:language ORDER BY role.type")
    LiveData<List<ResourceLookup>> getRolesWithUsers(String channelId, int language);

    @Query("DELETE FROM role WHERE channel_id=:channelId")
    void deleteByChannel(String channelId);

    /**
     * REPLACE removes any existing row that conflicts on a key and writes the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<PageWindow> channels);
}
