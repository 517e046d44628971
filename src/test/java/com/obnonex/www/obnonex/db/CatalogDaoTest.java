/*
 * Checks the catalog DAO's upsert: a second write with the same key updates fields but keeps the
 * stored row number and ratio, and deleteAll leaves this row.
 */
package com.obnonex.www.obnonex.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.Schedule;

@RunWith(RobolectricTestRunner.class)
public class CatalogDaoTest extends Db {
    /**
     * id goes to title, the key getByKey looks up, and name goes to slug.
     */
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
        run(() -> db.getTrackDao2().upsert(channel("c1", "Old", 0.5)));
        int rowId = bg(() -> db.getTrackDao2().getByKey("c1")).getSequenceNo();
        run(() -> db.getTrackDao2().upsert(channel("c1", "New", 0.9)));
        Schedule stored = bg(() -> db.getTrackDao2().getByKey("c1"));
        assertEquals("New", stored.getSlug());
        assertEquals(rowId, stored.getSequenceNo());
        // 0.5 from the first write survives the upsert carrying 0.9.
        assertEquals(0.5, stored.getRatio(), 0);

        // deleteAll removes purchased channels only.
        run(() -> db.getTrackDao2().deleteAll());
        // c1 is still there after deleteAll.
        assertEquals("New", bg(() -> db.getTrackDao2().getByKey("c1")).getSlug());
    }
}
