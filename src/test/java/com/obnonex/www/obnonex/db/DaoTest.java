package com.obnonex.www.obnonex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.data.SessionRecord;
import app.data.SimpleFeedItem;

// A bare Application: the app's own start opens and purges the database this test sets up itself.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DaoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ObnonexDatabase db;
    private SupportSQLiteDatabase sql;

    @Before
    public void setUp() throws Exception {
        db = ObnonexDatabase.getInstance(context);
        sql = Db.bg(() -> db.getOpenHelper().getWritableDatabase());
    }

    @After
    public void tearDown() throws Exception {
        Db.reset();
    }

    @Test
    public void userUpsertKeepsStoredRowIdAndRatingAndDeletesByAge() throws Exception {
        User first = new User();
        first.setUserId(5);
        first.setFirstName("Ann");
        first.setRating(2.5);
        first.setLastUpdated(100);
        Db.run(() -> db.getUpsertDao().insert(first));
        User stored = Db.bg(() -> db.getUpsertDao().findById(5));

        User again = new User();
        again.setUserId(5);
        again.setFirstName("Anna");
        again.setRating(9.0);
        again.setLastUpdated(100);
        Db.run(() -> db.getUpsertDao().upsert(again, true));
        User updated = Db.bg(() -> db.getUpsertDao().findById(5));
        assertEquals("Anna", updated.getFirstName());
        assertEquals(stored.getIndex(), updated.getIndex());
        assertEquals(2.5, updated.getRating(), 0);
        assertEquals("Anna", ((User) Db.value(db.getUpsertDao().observeById(5))).getFirstName());

        Db.run(() -> db.getUpsertDao().deleteById(101));
        assertNull(Db.bg(() -> db.getUpsertDao().findById(5)));
    }

    @Test
    public void trackCountsUpdateAndFlagDeletesApply() throws Exception {
        Track track = new Track();
        track.setTrackId(7);
        track.setTitle("t");
        track.setFlags(4);
        track.setObjectMetadata(new JSONObject());
        Db.run(() -> db.getContentDao().insert(track));
        Db.run(() -> db.getContentDao().updateCount(7, 2));
        assertEquals(2, ((Track) Db.value(db.getContentDao().observeById(7))).getCommentsCount());

        Db.run(() -> db.getContentDao().deleteByType(4));
        assertEquals(0, Db.count(sql, "SELECT count(*) FROM track"));
    }

    private static SessionRecord message(long id, long from, long to, long time) {
        SessionRecord m = new SessionRecord();
        m.setBytesRead(id);
        m.setElapsedMillis(from);
        m.setLastOffset(to);
        m.setLabel("m" + id);
        m.setCreatedAt(time);
        return m;
    }

    @Test
    public void messagesOfOneConversationComeBackInTimeOrder() throws Exception {
        List<SessionRecord> batch = Arrays.asList(message(1, 2, 1, 20), message(2, 1, 2, 10), message(3, 1, 3, 5));
        Db.run(() -> db.getListenStatsDao().insertBatch(batch, 20));
        List<SessionRecord> talk = Db.value(db.getListenStatsDao().observeRange(1, 2));
        assertEquals(2, talk.size());
        assertEquals("m2", talk.get(0).getLabel());
        assertEquals("m1", talk.get(1).getLabel());

        Db.run(() -> db.getListenStatsDao().deleteBatch(batch.subList(0, 1)));
        assertEquals(2, Db.count(sql, "SELECT count(*) FROM messages"));
    }

    @Test
    public void draftUpdatesWriteTheirColumnsAndDeleteRemovesTheDraft() throws Exception {
        sql.execSQL("INSERT INTO recording_draft (title, path, duration, music_id, state, created_ts) VALUES ('d', '/p', 1, 0, 0, 1)");
        Db.run(() -> db.getTrackDao().updateTrack("/p", "ch", 3, 2));
        Db.run(() -> db.getTrackDao().updateCategory("/p", "new title"));
        assertEquals(1, Db.count(sql, "SELECT count(*) FROM recording_draft WHERE channel_id='ch' AND category=3 AND language=2 AND title='new title'"));

        Db.run(() -> db.getTrackDao().deleteTrack("/p"));
        assertEquals(0, Db.count(sql, "SELECT count(*) FROM recording_draft"));
    }

    @Test
    public void homeFeedRowsAreCountedAndCleared() throws Exception {
        SimpleFeedItem item = new SimpleFeedItem();
        item.setOwnerId(3);
        item.setTimestamp(50);
        SimpleFeedItem other = new SimpleFeedItem();
        other.setOwnerId(4);
        other.setTimestamp(150);
        Db.run(() -> db.getFeedUserTrackDao().insertAll(Arrays.asList(item, other)));
        assertEquals(2, (int) Db.bg(() -> db.getFeedUserTrackDao().getCount()));

        Db.run(() -> db.getFeedUserTrackDao().deleteById(100));
        assertEquals(1, (int) Db.bg(() -> db.getFeedUserTrackDao().getCount()));
        Db.run(() -> db.getFeedUserTrackDao().deleteAll());
        assertEquals(0, (int) Db.bg(() -> db.getFeedUserTrackDao().getCount()));
    }
}
