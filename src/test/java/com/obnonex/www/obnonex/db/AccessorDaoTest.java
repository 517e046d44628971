package com.obnonex.www.obnonex.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.data.OutboxEntry;
import app.data.SessionRecord;

/** DAO methods added for callers that used other accessor names (ChatApi's markRead). */
@RunWith(RobolectricTestRunner.class)
public class AccessorDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        Db.reset();
    }

    private static SessionRecord message(long id) {
        return message(id, 1, 2);
    }

    private static SessionRecord message(long id, long from, long to) {
        SessionRecord m = new SessionRecord();
        m.setBytesRead(id);
        m.setElapsedMillis(from);
        m.setLastOffset(to);
        m.setLabel("hi");
        m.setCreatedAt(id);
        return m;
    }

    @Test
    public void markReadStampsOnlyTheListedMessages() throws Exception {
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        SupportSQLiteDatabase sql = Db.bg(() -> db.getOpenHelper().getWritableDatabase());
        Db.run(() -> db.getListenStatsDao().insertAll(Arrays.asList(message(1), message(2), message(3))));
        Db.run(() -> db.getListenStatsDao().markRead(Arrays.asList(1L, 3L), 500L));
        assertEquals(2, Db.count(sql, "SELECT count(*) FROM messages WHERE time_read = 500"));
        assertEquals(1, Db.count(sql, "SELECT count(*) FROM messages WHERE id = 2 AND time_read IS NULL"));
    }

    @Test
    public void recentMessagesAreThoseOfTheCharactersChatUserNewestFirstUpToTheLimit() throws Exception {
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);
        OutboxEntry character = new OutboxEntry();
        character.setStatus(5);
        character.setMessage("Ada");
        character.setSentAt(77L);
        Db.run(() -> db.getAiCharacterDaoBase().insert(character));
        Db.run(() -> db.getListenStatsDao().insertAll(Arrays.asList(
                message(1, 9, 77), message(2, 77, 9), message(3, 9, 78), message(4, 9, 77))));
        List<SessionRecord> recent = Db.value(db.getListenStatsDao().getRecentMessages(5, 2));
        assertEquals(2, recent.size());
        assertEquals(4, recent.get(0).getBytesRead());
        assertEquals(2, recent.get(1).getBytesRead());
    }
}
