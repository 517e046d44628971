/*
 * Abstract Room-style DAO for User rows. Concrete subclasses supply the queries and writes, while
 * upsert and upsertAll combine them. Each upsert looks the user up by id and inserts the user if
 * absent. If the user exists, it copies the stored index, and optionally the stored rating, onto
 * the incoming object before updating. The incoming User objects are modified in place, so callers
 * see the copied values afterwards.
 */
package app.database.dao;

import com.obnonex.www.obnonex.data.User;

import androidx.lifecycle.LiveData;

import java.util.Iterator;
import java.util.List;

public abstract class UpsertDao {

    public abstract User findById(long id);

    public abstract void insert(User user);

    public abstract void update(User user);

    public abstract void updateStatusPair(long userId, int status, int message);

    public abstract LiveData observeAll();

    public abstract void deleteById(long id);

    public abstract void updateFlag(long userId, int flag);

    public abstract LiveData observeByName(String name);

    public abstract void updateStatus(long userId, int status);

    public abstract LiveData observeById(long channelId);

    public abstract void insertAll(List<User> tracks);

    // Replaces an existing row while keeping its stored index, and its rating when asked.
    public void upsert(User channels, boolean isPrepend) {
        User existing = findById(channels.getUserId());
        if (existing == null) {
            insert(channels);
        } else {
            channels.setIndex(existing.getIndex());
            if (isPrepend) {
                channels.setRating(existing.getRating());
            }
            update(channels);
        }
    }

    /**
     * Applies the same rule as upsert to each element, with replace acting like isPrepend and
     * doing one lookup per user. For example, stored index 3 and rating 5 with incoming index 0
     * and rating 2 saves index 3 and rating 5 when replace is true, and index 3 and rating 2 when
     * it is false.
     */
    public void upsertAll(List<User> channels, boolean replace) {
        Iterator iterator = channels.iterator();

        while(iterator.hasNext()) {
            User channel = (User) iterator.next();
            User existing = findById(channel.getUserId());
            if (existing == null) {
                insert(channel);
            } else {
                channel.setIndex(existing.getIndex());
                if (replace) {
                    channel.setRating(existing.getRating());
                }

                update(channel);
            }
        }
    }
}
