/*
 * Room contract for short videos: read them joined with their channel for one language, bulk
 * insert with replace, and clear the table.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.data.Chapter;
import app.db.view.ShortViewData;

import java.util.List;

@Dao
public interface ShortVideoDao {
    /**
     * Videos with no channel row in that language are dropped; results follow short_video.rank.
     */
    @Query("SELECT channel.*, short_video.* FROM short_video join channel on channel.channel_id = short_video.short_channel_id " +
            " and channel.language = :language " +
            "order by short_video.rank")
    LiveData<List<ShortViewData>> getShortVideos(int language);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Chapter> shortVideos);

    @Query("DELETE FROM short_video")
    void clear();
}
