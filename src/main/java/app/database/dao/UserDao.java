/*
 * Declares storage operations for SyncRecord entries: single and bulk inserts, a paged source per
 * user, reading and setting follow state, and deletions by cutoff or by track.
 */
package app.database.dao;

import androidx.paging.DataSource;

import java.util.List;

import app.data.SyncRecord;

public interface UserDao {

    void insertAll(List<SyncRecord> follows);
    DataSource.Factory getUserLiveData(Long userId);

    void insertUser(SyncRecord sr);

    int getFollowState(long userId);

    void setFollowing(long userId);
    void deleteOlderThan(long cutoff);

    void deleteByTrack(long trackId);
}
