package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profile.UserProfile;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import standin.BackendServer;

/**
 * The channel, search, downloads and my-channels screens (moved to src/test/java once
 * ChannelActivity compiles, with the links helper IntentUtils and the screens it names).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {
    private Context context;

    @Before
    public void signedInSubscriber() throws Exception {
        context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        UserProfile.saveUser(context, 7, "", "Ada", "Lovelace", "", "");
        UserProfile.saveSubscription(context, new JSONObject()
                .put(UserProfile.endTimestampKey, System.currentTimeMillis() / 1000 + 3600));
    }

    static View rowWithText(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean has(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aChannelPageShowsItsTracks() {
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, MediaPlayerService.class), service.onBind(new Intent()));
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class,
                new Intent(context, ChannelActivity.class).putExtra("channel_id", "c1")).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Wait.until("tracks listed", () -> rowWithText(list, "The Lighthouse") != null && rowWithText(list, "The Owl") != null);
    }

    @Test
    public void aSearchResultOpensItsChannel() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView searchView = activity.findViewById(R.id.search_view);
        searchView.setQuery("night", true);
        RecyclerView list = activity.findViewById(R.id.search_results);
        Wait.until("result listed", () -> rowWithText(list, "Night Stories") != null);
        rowWithText(list, "Night Stories").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c1", next.getStringExtra("channel_id"));
    }

    @Test
    public void myChannelsListsTheUsersChannelsAndOpensOne() {
        MyChannelsActivity activity = Robolectric.buildActivity(MyChannelsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.sectionRecyclerView);
        Wait.until("channels listed", () -> rowWithText(list, "Night Stories") != null && rowWithText(list, "Kahaniyan") != null);
        rowWithText(list, "Kahaniyan").performClick();
        assertEquals("c3", shadowOf(activity).getNextStartedActivity().getStringExtra("channel_id"));
    }

    @Test
    public void theDownloadsListShowsADownloadedChannelAndDeletesAll() {
        app.channels.ChannelsByIdFetcher.loadChannelsById(context, 7);
        Wait.until("channels stored", () -> {
            android.database.Cursor c = context.getContentResolver().query(
                    com.obnonex.www.obnonex.data.ObnonexContract.Channel.CONTENT_URI, null, null, null, null);
            boolean stored = c != null && c.getCount() > 0;
            if (c != null) c.close();
            return stored;
        });
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("download_id", 1L);
        row.put("track_id", 100);
        row.put("title", "The Lighthouse");
        row.put("channel_id", "c1");
        row.put("state", android.app.DownloadManager.STATUS_SUCCESSFUL);
        row.put("progress", 100);
        row.put("duration", 60000);
        row.put("path", context.getExternalFilesDir("downloads") + "/track_100.mp4");
        context.getContentResolver().insert(com.obnonex.www.obnonex.data.ObnonexContract.DownloadedTrack.CONTENT_URI, row);

        DownloadsActivity activity = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.downloaded_track_list);
        Wait.until("channel listed", () -> list.getAdapter().getItemCount() == 1);
        shadowOf(activity).clickMenuItem(R.id.delete_all_tracks);
        Wait.until("downloads deleted", () -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_offline_placeholder).getVisibility());
    }
}
