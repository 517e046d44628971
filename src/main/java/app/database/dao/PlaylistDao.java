/*
 * Updates state and reaction on playlist rows, observes one channel's state, and clears the table.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

public interface PlaylistDao {
  void updateState(int id, int state);

  void updateReaction(int id, int reactionType);

  LiveData<Integer> getStateForChannel(String channelId);

  void deleteAll();
}
