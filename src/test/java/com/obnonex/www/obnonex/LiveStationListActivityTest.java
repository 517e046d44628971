package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.live.FetchLiveStationList;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.player.MediaPlayerServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.BackendServer;
import standin.PlayerRoutes;

@RunWith(RobolectricTestRunner.class)
public class LiveStationListActivityTest {
    @Test
    public void aCategorysStationsAreListedAndPlayInline() throws Exception {
        BackendServer.start();
        PlayerRoutes.stations.clear();
        PlayerRoutes.addStation(41, "Morning Radio", "https://static.example/track/41.mp3", "3", 1);
        PlayerRoutes.addStation(42, "Night Radio", "https://static.example/track/42.mp3", "5", 1);
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MediaPlayerService> service = MediaPlayerServiceTest.bound(new Intent());
        FetchLiveStationList.execute(app);
        try {

        LiveStationListActivity activity = Robolectric.buildActivity(LiveStationListActivity.class,
                new Intent().putExtra("category", 3).putExtra("category_name", "Music")).setup().get();
        RecyclerView list = activity.findViewById(R.id.live_station_category_list);
        Wait.until("the station row", () -> { list.measure(0, 0); list.layout(0, 0, 1080, 1920); return list.getChildCount() == 1; });
        View row = list.getChildAt(0);
        assertEquals("Morning Radio", ((TextView) row.findViewById(R.id.live_station_name)).getText().toString());

        row.findViewById(R.id.play_button).performClick();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            service.get().onStartCommand(i, 0, 1);
        }
        Wait.until("the row's player", () -> { list.measure(0, 0); list.layout(0, 0, 1080, 1920);
            return list.getChildAt(0).findViewById(R.id.play_button).getVisibility() == View.GONE; });
        } finally {
            service.destroy();
        }
    }
}
