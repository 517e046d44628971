/*
 * Abstract contract for storing and reading Schedule records: lookups by id, key, name, flags,
 * value, code, ranges and category, mostly as LiveData, plus insert, update and delete operations.
 * Its only concrete method, upsert, is built on getByKey, insert and update, so their
 * implementations decide how it behaves.
 */
package app.database.dao;

import androidx.lifecycle.LiveData;

import app.data.Schedule;

import java.util.List;

public abstract class TrackDao2 {

    public abstract LiveData<List<Schedule>> getLiveById(Long id);

    public abstract Schedule getByKey(String key);

    public abstract LiveData getLiveByKey(String key);

    public abstract LiveData<List<Schedule>> getByIds(List ids);

    public abstract LiveData<List<Schedule>> getLiveByIds(List ids);

    public abstract LiveData<List<Schedule>> getLiveByFlags(int flag);

    public abstract LiveData<List<Schedule>> getLiveByValue(int value);

    public abstract LiveData<List<Schedule>> getLiveByCode(int code);

    public abstract long insert(Schedule track);

    public void upsert(Schedule track) {
        // The track's title serves as the lookup key, so two tracks with the same title map to the
        // same stored record; a null track throws here.
        Schedule existingTrack = getByKey(track.getTitle());
        // null from getByKey means that no record is stored yet; the id returned by insert is not
        // used.
        if (existingTrack == null) {
            insert(track);
        } else {
            // When a record exists, the incoming track takes its sequenceNo, ratio and score and
            // discards its own: a stored sequenceNo 5 and score 80, with incoming values 0 and 0,
            // are written back as 5 and 80. The rest of the update uses the incoming track's
            // values.
            track.setSequenceNo(existingTrack.getSequenceNo());
            track.setRatio(existingTrack.getRatio()); // Preserve ratio
            track.setScore(existingTrack.getScore()); // Preserve score
            update(track);
        }

    }

    public abstract void insertAll(List<Schedule> tracks);

    public abstract void insertDetails(String metaId, String modified, String url, String file, String title, String category, String updatedAt, Integer age);

    public abstract void update(Schedule track);

    public abstract void updateAll(List<Schedule> tracks);

    public abstract void updateIntField(String path, int score);

    public abstract void updateCountField(String path, int modified);

    public abstract void deleteByKey(String key);

    public abstract void deleteById(long id);

    public abstract void deleteAll();

    public abstract LiveData<List<Schedule>> getByFlags(int flag, int i, int offset);

    public abstract LiveData<List<Schedule>> getLiveRange(int offset, int limit);

    public abstract LiveData<List<Schedule>> getRange(int offset, int limit);

    public abstract LiveData<List<Schedule>> getLiveRangeOrdered(int offset, int limit);

    public abstract LiveData<List<Schedule>> getLiveFiltered(int i, int offset, int depth, int i1);

    public abstract LiveData<List<Schedule>> getLiveWindow(int offset, int limit, int depth);

    public abstract LiveData<List<Schedule>> getPage(int offset, int limit, int depth);

    public abstract LiveData<Schedule> getLiveByKeyName(String key);

    public abstract LiveData<List<Schedule>> getByName(String key);

    public abstract LiveData<List<Schedule>> getLiveByName(String key);


    /** Channels of the category with this name, heaviest first. */
    public abstract LiveData<List<Schedule>> getChannelsByCategory(String categoryName);

    /** Subscribed channels in one language, heaviest first. */
    public abstract LiveData<List<Schedule>> getSubscriptions(int language);
}
