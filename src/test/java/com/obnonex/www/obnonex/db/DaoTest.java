/*
 * Checks upsert rules for users and count and flag updates for tracks, on a fresh database from Db
 * with DAO calls on its worker thread. LiveData reads go through value, and raw counts through the
 * open SupportSQLiteDatabase.
 */
package com.obnonex.www.obnonex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A bare Application: the app's own start opens and purges the database this test sets up itself.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoTest extends Db {
    @Test
    public void userUpsertKeepsStoredRowIdAndRatingAndDeletesByAge() throws Exception {
        User first = new User();
        first.setUserId(5);
        first.setFirstName("Ann");
        first.setRating(2.5);
        first.setLastUpdated(100);
        run(() -> db.getUpsertDao().insert(first));
        User stored = bg(() -> db.getUpsertDao().findById(5));

        User again = new User();
        again.setUserId(5);
        again.setFirstName("Anna");
        again.setRating(9.0);
        again.setLastUpdated(100);
        // Upserting the same user_id keeps the stored row rather than adding one.
        run(() -> db.getUpsertDao().upsert(again, true));
        User updated = bg(() -> db.getUpsertDao().findById(5));
        assertEquals("Anna", updated.getFirstName());
        // The row index stays the same, so the update happened in place.
        assertEquals(stored.getIndex(), updated.getIndex());
        // The stored rating of 2.5 wins over the 9.0 passed in.
        assertEquals(2.5, updated.getRating(), 0);
        assertEquals("Anna", ((User) value(db.getUpsertDao().observeById(5))).getFirstName());

        // With 101, the user whose lastUpdated is 100 is gone afterwards.
        run(() -> db.getUpsertDao().deleteById(101));
        assertNull(bg(() -> db.getUpsertDao().findById(5)));
    }

    @Test
    public void trackCountsUpdateAndFlagDeletesApply() throws Exception {
        Track track = new Track();
        track.setTrackId(7);
        track.setTitle("t");
        track.setFlags(4);
        track.setObjectMetadata(new JSONObject());
        run(() -> db.getContentDao().insert(track));
        // Sets track 7's comment count to 2, read back through its LiveData.
        run(() -> db.getContentDao().updateCount(7, 2));
        assertEquals(2, ((Track) value(db.getContentDao().observeById(7))).getCommentsCount());

        // Removes the track whose flags are 4, leaving the table empty.
        run(() -> db.getContentDao().deleteByType(4));
        assertEquals(0, count(sql, "SELECT count(*) FROM track"));
    }
}
