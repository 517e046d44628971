package app.database.dao;

import androidx.lifecycle.LiveData;

public interface TrackDao {
  /**
   * Returns an untyped LiveData, so callers cast the emitted value.
   */
  LiveData getTrack(String id);

  void updateCategory(String id, String channelId);

  void updateStatus(String id, Integer status);

  void updateCount(String id, Integer count);

  void updateFlag(String id, Integer flag);

  /**
   * Takes the id first, like the single-field updates. The Integer arguments may be null.
   */
  void updateTrack(String id, String channelId, Integer status, Integer count);

  void deleteTrack(String id);
}
