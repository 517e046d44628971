/*
 * Drives the player screen against a local backend. Two tracks are created on the server, queued
 * into the media player service and paused, and then the activity is opened. The test taps the
 * play button on the second playlist row and waits for the now-playing title to change from the
 * first title to the second. It calls `MediaPlayerServiceTest.deliver` on the bound service after
 * each queue change. The service is destroyed in a finally block, so a failed wait still tears it
 * down.
 */
package com.obnonex.www.obnonex;


import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.player.MediaPlayerServiceTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Vector;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
    @Test
    public void thePlaylistsOtherTrackPlaysWhenItsRowIsTapped() throws Exception {
        BackendServer server = BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MediaPlayerService> service = MediaPlayerServiceTest.bound(new Intent());
        Vector<ContentValues> list = new Vector<>();
        for (String title : new String[]{"Morning", "Evening"}) {
            JSONObject t = server.store.addTrack("c1", title, 7);
            ContentValues v = new ContentValues();
            // Each row takes its id and url from the track the server store created, so the queued
            // rows point at tracks stored on that server.
            v.put("track_id", t.getInt("id")); v.put("title", title); v.put("url", t.getString("url"));
            v.put("duration", 2500); v.put("parent_entity_name", "Calm"); v.put("parent_intent", "obnonex://channel/c1");
            v.put("type", 2);
            list.add(v);
        }
        // Both rows are queued, and loading starts from the first row's track id ("Morning").
        MediaPlayerService.enqueueAndLoad(app, list, list.get(0).getAsInteger("track_id"), 0);
        MediaPlayerServiceTest.deliver(service);
        // The pause action goes straight to `onStartCommand` with start id 1 rather than through a
        // system start.
        service.get().onStartCommand(new Intent("com.obnonex.www.obnonex.pause"), 0, 1);

        try {
            MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
            TextView playing = activity.findViewById(R.id.now_playing_track);
            Wait.until("the first track", () -> "Morning".contentEquals(playing.getText()));
            RecyclerView rows = activity.findViewById(R.id.playlist_recycler_view);
            // Under Robolectric a RecyclerView has no child rows until it is measured and laid
            // out, so each poll forces a 1080x1920 layout before counting. Two children means one
            // for each queued track.
            Wait.until("the rows", () -> { rows.measure(0, 0); rows.layout(0, 0, 1080, 1920); return rows.getChildCount() == 2; });
            // Child 1 is the "Evening" row, since the rows follow queue order.
            rows.getChildAt(1).findViewById(R.id.play).performClick();
            MediaPlayerServiceTest.deliver(service);
            Wait.until("the tapped track", () -> "Evening".contentEquals(playing.getText()));
        } finally {
            service.destroy();
        }
    }
}
