/*
 * Declares the operations on stored listen event records: per-station state and position changes,
 * inserts, deletion by id and a listing.
 */
package app.database.dao;

import java.util.List;

import app.data.ExtendedRecord;

public interface ListenEventDao {
    void clear();

    boolean hasEvents(int stationId);

    void setActive(int stationId);

    void insert(ExtendedRecord record);

    void updatePosition(int stationId, long position, long timeSpent);

    void deleteById(int itemId);

    List<ExtendedRecord> getUnuploaded();
}
