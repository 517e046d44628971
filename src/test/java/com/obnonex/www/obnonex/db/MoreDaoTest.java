package com.obnonex.www.obnonex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.data.ConfigRecord;
import app.data.Counters;
import app.data.PageRequest;
import app.data.ProgressRecord;
import app.data.TrackInfo;
import app.data.UsageStats;

@RunWith(RobolectricTestRunner.class)
public class MoreDaoTest {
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
        Db.run(() -> db.getCommentDao().insertAll(Arrays.asList(comment(1, 7, null), comment(2, 7, null), comment(3, 8, "ch"))));
        assertEquals(2, (int) Db.bg(() -> db.getCommentDao().countByTrackId(7)));
        assertEquals(1, (int) Db.bg(() -> db.getCommentDao().countByChannelId("ch")));
    }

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
        Db.run(() -> db.getPurchasePackageDao().insertAll(Arrays.asList(plan(1, 1), plan(2, 2))));
        Db.run(() -> db.getPurchasePackageDao().deleteByTypes(Collections.singletonList(1)));
        List<UsageStats> left = Db.value(db.getPurchasePackageDao().getAll());
        assertEquals(1, left.size());
        assertEquals("sku2", left.get(0).getLabel());
        assertEquals(2, Db.value(db.getPurchasePackageDao().getPackagesForPlan(2)).getEnd());
    }

    @Test
    public void coinBalanceSumsTheTransactions() throws Exception {
        Counters credit = new Counters();
        credit.setCount(1);
        credit.setOffset(50);
        credit.setTitle("bought");
        Counters debit = new Counters();
        debit.setCount(2);
        debit.setOffset(-20);
        debit.setTitle("spent");
        Db.run(() -> db.getCoinTransactionDao().insertAll(Arrays.asList(credit, debit)));
        assertEquals(30, (int) Db.value(db.getCoinTransactionDao().getBalance()));
    }

    @Test
    public void downloadsAreSavedUpdatedAndDeleted() throws Exception {
        ProgressRecord download = new ProgressRecord();
        download.setStartTime(11);
        download.setEndTime(5);
        download.setName("title");
        download.setLabel("ch");
        download.setSource("/d/5");
        Db.run(() -> db.getStatsDao().save(download));
        Db.run(() -> db.getStatsDao().insert(8, 100, 11, 2048));
        ProgressRecord stored = Db.bg(() -> db.getStatsDao().getByName("/d/5"));
        assertEquals(5, stored.getEndTime());
        assertEquals(8, stored.getAttempts());
        assertEquals(100, stored.getErrors());
        assertEquals(2048, stored.getLastUpdated());

        Db.run(() -> db.getStatsDao().delete(11));
        assertNull(Db.bg(() -> db.getStatsDao().getByName("/d/5")));
    }

    @Test
    public void listenEventsAccumulateAndAreMarkedUploaded() throws Exception {
        PageRequest event = new PageRequest();
        event.setOffset(7);
        event.setCreatedAt(1000);
        Db.run(() -> db.getTrackListenEventDao().upsert(event));
        Db.run(() -> db.getTrackListenEventDao().updateTimeSpent(7, 500, 99L));
        assertEquals(1500, (int) Db.bg(() -> db.getTrackListenEventDao().getTimeSpent(7)));
        List<PageRequest> pending = Db.bg(() -> db.getTrackListenEventDao().getPendingUploads());
        assertEquals(1, pending.size());

        Db.run(() -> db.getTrackListenEventDao().markUploaded(pending.get(0).getStatus()));
        assertEquals(0, Db.bg(() -> db.getTrackListenEventDao().getPendingUploads()).size());
    }

    @Test
    public void liveStationIsFoundByItsStationId() throws Exception {
        ConfigRecord station = new ConfigRecord();
        station.setOffset(31);
        station.setName("Radio");
        station.setUrl("http://s");
        station.setKey("desc");
        station.setValue("img");
        Db.run(() -> db.getLiveStationDao().insert(station));
        ConfigRecord stored = Db.bg(() -> db.getLiveStationDao().getStation(31));
        assertEquals("Radio", stored.getName());
        assertEquals("img", stored.getValue());
        assertNull(Db.bg(() -> db.getLiveStationDao().getStation(32)));
    }
}
