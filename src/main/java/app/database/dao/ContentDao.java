/*
 * Declares the read, observe, insert, update and delete operations over track and feed content,
 * keyed by id, type, name, slot, query or channel. Reads return a single item, a LiveData to
 * observe, or an RxJava Completable. Writes return nothing. The implementing class is not part of
 * this code, so the behaviour of each query cannot be described here.
 */
package app.database.dao;

import app.track.FeedItem;
import app.track.TrackListItem;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.track.TrackItem;

import androidx.lifecycle.LiveData;

import java.util.List;

import io.reactivex.Completable;

public interface ContentDao {
    public abstract FeedItem findByType(int type);

    public abstract LiveData observeById(long id);

    public abstract void deleteById(long id);

    public abstract void insertAll(List<Track> tracks);

    public abstract void deleteByType(int type);

    public abstract LiveData observeByType(int type);

    public abstract Completable findByName(String id);

    public abstract void updateDate(int id, long date);

    /**
     * The thumbnail parameter is a boxed Long, so callers can pass null; every other id and count
     * in this interface is a primitive.
     */
    public abstract void updateDetails(int name, String details, Long thumbnail, String catalogue);

    public abstract void insert(Track track);

    public abstract void updateRange(int name, int start, int count);

    public abstract void updateTimestamp(int id, long value);

    public abstract void deleteByName(String value);

    public abstract void deleteByKind(int type);

    public abstract TrackListItem findBySlot(int thumbnail);

    public abstract void updateCount(int name, int records);

    public abstract LiveData observeByName(String value);

    public abstract LiveData observeByQuery(String name);

    public abstract LiveData observeByChannelId(long channelId);

    /** Tracks whose flags hold every bit of bitmask, each with its user or channel. */
    public abstract LiveData<List<TrackItem>> getTracksByFlagMask(int bitmask);
}
