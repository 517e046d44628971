/*
 * Checks that a notice track fetched from the backend is appended to the play queue. The notice
 * and its user are put on the comment routes, and the playlist builder singleton is reset.
 * FetchNoticeTracks.execute then fetches the notice. The test waits until the builder's private
 * notice list holds it with its user attached. It then asks for a queue after one played 400000 ms
 * track.
 */
package com.obnonex.www.obnonex.track;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.obnonex.www.obnonex.Wait;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Vector;

import standin.BackendServer;
import standin.CommentRoutes;

@RunWith(RobolectricTestRunner.class)
public class FetchNoticeTracksTest {
    @Test
    public void theFetchedNoticeFollowsFiveMinutesOfPlay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        // The notice JSON nests a user object, and that user's first and last names later become
        // the queued entry's parent_entity_name.
        CommentRoutes.get().notices.put(new JSONObject().put("track", new JSONObject().put("id", 9002)
                .put("title", "Notice").put("upload_ts", 0).put("url", "notice.mp3").put("duration", 5000)
                .put("status", 1).put("state", 0).put("user_id", 8).put("flags", 262144).put("tags", new JSONArray()))
                .put("user", new JSONObject().put("id", 8).put("data", new JSONObject().put("first_name", "Desk")
                        .put("last_name", "Team").put("bio", "").put("picture", ""))));
        // The queue builder is a process-wide singleton; an earlier test's one watches that test's looper.
        ReflectionHelpers.setStaticField(CustomizePlaylist.class, "mInstance", null);
        FetchNoticeTracks.execute(context);

        ContentValues track = new ContentValues();
        track.put("title", "Long");
        // 400000 ms is 6 min 40 s of play, which is past the five minutes named by the test.
        track.put("duration", 400000L);
        Vector<ContentValues> played = new Vector<>();
        played.add(track);
        // The users are stored after the tracks, on the database thread.
        Wait.until("the notice and its user", () -> {
            // The list is read by reflection because it is a private field. It stays null until
            // the fetch has filled it.
            List<TrackItem> notices = ReflectionHelpers.getField(CustomizePlaylist.getInstance(context), "mNoticeTrackList");
            return notices != null && notices.size() == 1 && notices.get(0).getUserEntity() != null;
        });
        // The notice is expected at index 1, after the single played entry passed in.
        Vector<ContentValues> queue = CustomizePlaylist.getInstance(context).get(played, 0);
        assertEquals(2, queue.size());
        ContentValues notice = queue.get(1);
        assertEquals("Notice", notice.getAsString("title"));
        // The user's first and last names are joined with a space.
        assertEquals("Desk Team", notice.getAsString("parent_entity_name"));
    }
}
