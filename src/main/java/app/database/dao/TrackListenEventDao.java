/*
 * Declares the operations on listen-event records: pending uploads, play state, accumulated
 * listening time, upload marking, deletion, and an observed list of recent plays per channel.
 */
package app.database.dao;

import app.data.PageRequest;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface TrackListenEventDao {
    public abstract List getPendingUploads();

    public abstract void markPlaying(int id);

    public abstract void updateListenProgress(int input, long path, long timestamp, Long id, String activity);

    public abstract void markUploaded(int groupId);

    /**
     * In the shown implementation, this deletes every row whose time_spent equals timeSpent or
     * whose is_uploaded equals isUploaded.
     */
    public abstract void deleteStale(int isUploaded, int timeSpent);

    public abstract int getTimeSpent(int input);

    public abstract void updateTimeSpent(int trackId, long id, Long activity);

    public abstract void resetStates();

    public abstract boolean existsForTrack(int id);

    public abstract LiveData observeRecentChannelPlays();

    public abstract void deleteByTrack(int id);

    public abstract void upsert(PageRequest pageRequest);

}
