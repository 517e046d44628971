package com.obnonex.www.obnonex.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.data.Badge;
import app.data.Schedule;

@RunWith(RobolectricTestRunner.class)
public class CatalogDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ObnonexDatabase db;

    @Before
    public void setUp() {
        db = ObnonexDatabase.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        Db.reset();
    }

    private static Schedule channel(String id, String name, double ratio) {
        Schedule c = new Schedule();
        c.setTitle(id);
        c.setSlug(name);
        c.setCategory("img");
        c.setRatio(ratio);
        return c;
    }

    @Test
    public void channelUpsertKeepsTheStoredRowAndRatio() throws Exception {
        Db.run(() -> db.getTrackDao2().upsert(channel("c1", "Old", 0.5)));
        int rowId = Db.bg(() -> db.getTrackDao2().getByKey("c1")).getSequenceNo();
        Db.run(() -> db.getTrackDao2().upsert(channel("c1", "New", 0.9)));
        Schedule stored = Db.bg(() -> db.getTrackDao2().getByKey("c1"));
        assertEquals("New", stored.getSlug());
        assertEquals(rowId, stored.getSequenceNo());
        assertEquals(0.5, stored.getRatio(), 0);

        // deleteAll removes purchased channels only.
        Db.run(() -> db.getTrackDao2().deleteAll());
        assertEquals("New", Db.bg(() -> db.getTrackDao2().getByKey("c1")).getSlug());
    }

    private static Badge category(int id, int flags) {
        Badge b = new Badge();
        b.setHeight(id);
        b.setTitle("cat" + id);
        b.setOrder(flags);
        return b;
    }

    @Test
    public void categoriesAreSelectedByFlagBits() throws Exception {
        Db.run(() -> db.getAiCharacterDao().insertAll(Arrays.asList(category(1, 1), category(2, 2), category(3, 3))));
        List<?> withBit = (List<?>) Db.value(db.getAiCharacterDao().observeByCharacterId(2));
        assertEquals(2, withBit.size());
        Db.run(() -> db.getAiCharacterDao().deleteAll());
        assertEquals(0, ((List<?>) Db.value(db.getAiCharacterDao().observeAll())).size());
    }
}
