/*
 * Declares ProgressRecord storage: live and one-shot lists, lookup by name, a RecordHolder lookup
 * by id, deletion by id, and updates, saves and inserts that take either a record or loose values.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import app.data.ProgressRecord;
import app.data.RecordHolder;

import java.util.List;

public interface StatsDao {

    LiveData<List<ProgressRecord>> getAllLive();

    ProgressRecord getByName(String rover);

    RecordHolder getById(int id);

    List<ProgressRecord> getAll();

    void delete(int id);

    void updateTime(int sequenceNo, long current_path);

    void update(int modified, int sequenceNo, String current_path, long rover);

    void save(ProgressRecord scheduleRecord);

    void insert(int count, int modified, int ratio, long rover);
}
