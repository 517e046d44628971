/*
 * Room DAO declarations for recording_draft rows keyed by path: one observed read with joins,
 * several single-column updates, a three-column update and a delete.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import app.db.detail.UploadDraft;

@Dao
public interface TrackDao {
  /**
   * The left joins keep the draft even when its category or music id has no match. In that case
   * category_name and audio_url come back null.
   */
  @Query("SELECT recording_draft.*, category_name, audio_url FROM recording_draft " +
          "LEFT JOIN category ON recording_draft.category = category.category_id " +
          "LEFT JOIN music ON recording_draft.music_id = music.music_id " +
          "where path=:path")
  LiveData<UploadDraft> getTrack(String path);

  /**
   * Writes the title column of every row whose path matches, and of no row if none matches.
   */
  @Query("UPDATE recording_draft SET title=:title WHERE path=:path")
  void updateCategory(String path, String title);

  /**
   * status is written into the category column.
   */
  @Query("UPDATE recording_draft SET category=:status WHERE path=:path")
  void updateStatus(String path, Integer status);

  /**
   * count is written into the language column.
   */
  @Query("UPDATE recording_draft SET language=:count WHERE path=:path")
  void updateCount(String path, Integer count);

  /**
   * id is written into music_id, the column the read joins on to fetch audio_url.
   */
  @Query("UPDATE recording_draft SET music_id=:id WHERE path=:path")
  void updateFlag(String path, Integer id);

  /**
   * Writes channel_id, category and language in one statement, so the three change together. The
   * Integer arguments may be null.
   */
  @Query("UPDATE recording_draft SET channel_id=:title, category=:count, language=:id WHERE path=:path")
  void updateTrack(String path, String title, Integer count, Integer id);

  /**
   * Removes every draft row whose path matches.
   */
  @Query("DELETE FROM recording_draft where path=:path")
  void deleteTrack(String path);
}
