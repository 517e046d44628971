/*
 * Checks three more DAOs on the fresh database from Db: comment counts per track and channel,
 * purchase packages deleted by type, and listen events that accumulate time and are then marked
 * uploaded.
 */
package com.obnonex.www.obnonex.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.data.PageRequest;
import app.data.TrackInfo;
import app.data.UsageStats;

@RunWith(RobolectricTestRunner.class)
public class MoreDaoTest extends Db {
    /**
     * commentId goes to rating, trackId to duration, and channelId to artist.
     */
    private static TrackInfo comment(int commentId, int trackId, String channelId) {
        TrackInfo c = new TrackInfo();
        c.setRating(commentId);
        c.setDuration(trackId);
        c.setArtist(channelId);
        c.setAlbum("body");
        c.setGenre("user");
        c.setUrl("");
        return c;
    }

    @Test
    public void commentsAreCountedPerTrackAndPerChannel() throws Exception {
        // Two comments on track 7 with no channel and one on track 8 in channel ch give counts of
        // 2 and 1.
        run(() -> db.getCommentDao().insertAll(Arrays.asList(comment(1, 7, null), comment(2, 7, null), comment(3, 8, "ch"))));
        assertEquals(2, (int) bg(() -> db.getCommentDao().countByTrackId(7)));
        assertEquals(1, (int) bg(() -> db.getCommentDao().countByChannelId("ch")));
    }

    /**
     * planId goes to end and type to length, and the label is "sku" followed by planId.
     */
    private static UsageStats plan(int planId, int type) {
        UsageStats p = new UsageStats();
        p.setEnd(planId);
        p.setLength(type);
        p.setLabel("sku" + planId);
        p.setTitle("₹" + planId);
        return p;
    }

    @Test
    public void purchasePackagesAreReplacedByType() throws Exception {
        run(() -> db.getPurchasePackageDao().insertAll(Arrays.asList(plan(1, 1), plan(2, 2))));
        // Deleting type 1 removes plan 1, leaving only sku2.
        run(() -> db.getPurchasePackageDao().deleteByTypes(Collections.singletonList(1)));
        List<UsageStats> left = value(db.getPurchasePackageDao().getAll());
        assertEquals(1, left.size());
        assertEquals("sku2", left.get(0).getLabel());
        // Looking up plan 2 returns the package whose end is 2.
        assertEquals(2, value(db.getPurchasePackageDao().getPackagesForPlan(2)).getEnd());
    }

    @Test
    public void listenEventsAccumulateAndAreMarkedUploaded() throws Exception {
        PageRequest event = new PageRequest();
        event.setOffset(7);
        event.setCreatedAt(1000);
        run(() -> db.getTrackListenEventDao().upsert(event));
        // The 1000 set earlier plus 500 here gives the 1500 read back for 7.
        run(() -> db.getTrackListenEventDao().updateTimeSpent(7, 500, 99L));
        assertEquals(1500, (int) bg(() -> db.getTrackListenEventDao().getTimeSpent(7)));
        List<PageRequest> pending = bg(() -> db.getTrackListenEventDao().getPendingUploads());
        assertEquals(1, pending.size());

        // Marking the pending row by its status value clears the pending list.
        run(() -> db.getTrackListenEventDao().markUploaded(pending.get(0).getStatus()));
        assertEquals(0, bg(() -> db.getTrackListenEventDao().getPendingUploads()).size());
    }
}
