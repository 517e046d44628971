/*
 * Checks LiveStationListActivity against live stations served by BackendServer. twoStations
 * empties the store's stations, adds ids 41 and 42, and runs FetchLiveStationList on the
 * application before any activity is built. The first test lists category 3 alone, fetches the
 * stored artwork URL and plays the row inline. The second puts both stations in category 3 and
 * writes a playlist row for station 42. It registers the service binder but creates the service
 * only after both rows are bound, to check that the second row takes up the player once it
 * arrives.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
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
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class LiveStationListActivityTest {
    /** The backend's only stations, Morning Radio (41) in category 3 and Night Radio (42) in the given one, fetched. */
    private static Application twoStations(String nightCategory) throws Exception {
        Store store = BackendServer.start().store;
        // Clearing first leaves exactly these two stations, whatever earlier tests stored.
        store.stations.clear();
        store.addStation(41, "Morning Radio", store.url("/track/41.mp3"), "3", 1);
        store.addStation(42, "Night Radio", store.url("/track/42.mp3"), nightCategory, 1);
        Application app = RuntimeEnvironment.getApplication();
        // The stations reach the app's database through the same fetch the app itself runs.
        FetchLiveStationList.execute(app);
        return app;
    }

    /** The list laid out on a phone-sized screen, so its rows are its children. */
    private static RecyclerView laidOut(RecyclerView list) {
        // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the list measures freely. layout
        // then fixes its bounds at 1080 by 1920.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void aCategorysStationsAreListedAndPlayInline() throws Exception {
        // Night Radio goes into category 5, so the category-3 list should hold one row only.
        Application app = twoStations("5");
        ServiceController<MediaPlayerService> service = MediaPlayerServiceTest.bound(new Intent());
        try {

        LiveStationListActivity activity = Robolectric.buildActivity(LiveStationListActivity.class,
                new Intent().putExtra("category", 3).putExtra("category_name", "Music")).setup().get();
        RecyclerView list = activity.findViewById(R.id.live_station_category_list);
        // Laying out on every check lets the list bind rows as the data arrives. One child means
        // only Morning Radio is listed.
        Wait.until("the station row", () -> laidOut(list).getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Morning Radio", ((TextView) row.findViewById(R.id.live_station_name)).getText().toString());
        // The station's art, as the app stored it, is a picture the stand-in serves.
        try (android.database.Cursor c = com.obnonex.www.obnonex.db.ObnonexDatabase.getInstance(app).getOpenHelper()
                .getReadableDatabase().query("SELECT img_url FROM live_station WHERE live_station_id = 41")) {
            c.moveToFirst();
            java.net.URLConnection art = new java.net.URL(c.getString(0)).openConnection();
            assertEquals("image/png", art.getContentType());
        }

        row.findViewById(R.id.play_button).performClick();
        // The service's pending work is delivered after the click. The row's play button turning
        // GONE is then taken as the inline player being shown.
        MediaPlayerServiceTest.deliver(service);
        Wait.until("the row's player", () ->
                laidOut(list).getChildAt(0).findViewById(R.id.play_button).getVisibility() == View.GONE);
        } finally {
            service.destroy();
        }
    }

    /** The rows are bound before the service hands over its player; the playing row then shows it. */
    @Test
    public void aPlayingStationBelowTheFirstShowsThePlayerOnceItArrives() throws Exception {
        Application app = twoStations("3");
        // A playlist row for track 42 with state 2 is written before any activity starts. The
        // second row is expected to match it once the service is up.
        ObnonexDatabase.getInstance(app).getOpenHelper().getWritableDatabase().execSQL("INSERT INTO playlist"
                + " (track_id, title, parent_entity_name, parent_intent, url, duration, state) VALUES (42, 'Night Radio', '', '', '', 0, 2)");
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class);
        // The binder from onBind is registered before create runs. The activity's bindService
        // therefore connects to a service that has not been created yet.
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.get().onBind(new Intent()));
        try {
            RecyclerView list = Robolectric.buildActivity(LiveStationListActivity.class,
                    new Intent().putExtra("category", 3)).setup().get().findViewById(R.id.live_station_category_list);
            Wait.until("both rows", () -> laidOut(list).getChildCount() == 2);
            // The service is created only after both rows are bound, so its player reaches an
            // adapter whose rows already exist.
            service.create();
            Wait.until("the playing row's player", () ->
                    laidOut(list).getChildAt(1).findViewById(R.id.play_button).getVisibility() == View.GONE);
        } finally {
            service.destroy();
        }
    }
}
