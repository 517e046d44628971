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
        SessionRecord m = new SessionRecord();
        m.setBytesRead(id);
        m.setElapsedMillis(1);
        m.setLastOffset(2);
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
}
