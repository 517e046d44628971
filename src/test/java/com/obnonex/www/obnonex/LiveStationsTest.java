package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.live.FetchLiveStationList;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.DeepLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.station.StationWrapper;
import standin.BackendServer;
import standin.PlayerRoutes;

@RunWith(RobolectricTestRunner.class)
public class LiveStationsTest {

    @Test
    public void theServersStationsOfACategoryAreListedAndTheOnePlayingShowsItsState() throws Exception {
        BackendServer.start();
        PlayerRoutes.stations.clear();
        PlayerRoutes.addStation(41, "Morning Radio", "https://static.example/track/41.mp3", "3", 1);
        PlayerRoutes.addStation(42, "Night Radio", "https://static.example/track/42.mp3", "5", 1);
        Application app = RuntimeEnvironment.getApplication();

        FetchLiveStationList.execute(app);
        LiveData<List<StationWrapper>> list = ObnonexDatabase.getInstance(app).getLiveStationDao().getStationsByCategory(3);
        list.observeForever(l -> { });
        Wait.until("the category's stations", () -> list.getValue() != null && list.getValue().size() == 1);
        StationWrapper row = list.getValue().get(0);
        assertEquals("Morning Radio", row.getStation().getName());
        assertEquals(41, row.getStation().getStationId());
        assertEquals(0, row.getPlaybackState());

        // Queued by the station's play button through DeepLink.
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class).create();
        assertTrue(DeepLink.startLiveMediaPlayer(app, row.getStation()));
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            service.get().onStartCommand(i, 0, 1);
        }
        try {
            for (int k = 0; k < 1000 && list.getValue().get(0).getPlaybackState() != 2; k++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                Thread.sleep(5);
            }
            assertEquals(2, list.getValue().get(0).getPlaybackState());
        } finally {
            service.destroy();
        }
    }
}
