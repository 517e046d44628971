/*
 * Declares single and batch inserts, batch deletion, marking rows read at a given time, and two
 * LiveData queries returning SessionRecord lists, one by range and one by limit.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

import app.data.SessionRecord;

public interface ListenStatsDao {
    void insertBatch(List<SessionRecord> items, long lastItemTimestamp);

    void deleteBatch(List<SessionRecord> items);

    LiveData<List<SessionRecord>> observeRange(int from, int to);

    void insertItem(SessionRecord item);
    void insertAll(List<SessionRecord> items);
    void markRead(List<Long> ids, long timeRead);
    LiveData<List<SessionRecord>> getRecentMessages(int characterId, int limit);
}
