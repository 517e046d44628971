/*
 * Seeds one channel through ObnonexProvider and shorts 7 and 8 through ShortsSyncHelper. It then
 * opens ShortVideosActivity with auto_play_video_id 8 and checks that the pager holds two pages,
 * lands on the second, and shows the channel's description.
 */
package com.obnonex.www.obnonex;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.data.ObnonexContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.view.ShortsSyncHelper;
import app.profile.UserProfile;

@RunWith(RobolectricTestRunner.class)
public class ShortVideosActivityTest {
    @Test
    public void opensAtTheAskedShort() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the provider under this authority so that the content resolver insert below
        // reaches it.
        Robolectric.buildContentProvider(com.obnonex.www.obnonex.data.ObnonexProvider.class).create("com.obnonex.www.obnonex");
        ContentValues ch = new ContentValues();
        ch.put("channel_id", "c1"); ch.put("name", "Calm"); ch.put("img_url", ""); ch.put("creator", 1);
        // The channel's language is the user's saved language.
        ch.put("time_created", System.currentTimeMillis()); ch.put("description", "Calm stories"); ch.put("language", UserProfile.getSavedLanguage(app));
        app.getContentResolver().insert(ObnonexContract.Channel.CONTENT_URI, ch);
        JSONArray shorts = new JSONArray();
        // Ids 7 and 8 are each their own rank, and both shorts belong to channel c1.
        for (int id = 7; id <= 8; id++) {
            shorts.put(new JSONObject().put("id", id).put("url", "https://static.example/shorts/" + id + ".mp4")
                    .put("rank", id).put("channel_id", "c1").put("thumbnail", "https://static.example/" + id + ".png"));
        }
        ShortsSyncHelper.syncShorts(app, shorts);

        ShortVideosActivity activity = Robolectric.buildActivity(ShortVideosActivity.class,
                new Intent().putExtra("auto_play_video_id", 8)).setup().get();
        // Item 1 is short 8, the second of the two in the pager.
        Wait.until("the asked short", () -> activity.pager.getAdapter().getItemCount() == 2 && activity.pager.getCurrentItem() == 1);
        RecyclerView pages = (RecyclerView) activity.pager.getChildAt(0);
        // Measures and lays out the pager's inner RecyclerView on each poll so that it binds a
        // page.
        Wait.until("the page", () -> { pages.measure(0, 0); pages.layout(0, 0, 1080, 1920); return pages.getChildCount() > 0; });
        // The short has no description of its own, so the text comes from channel c1.
        assertEquals("Calm stories", ((TextView) pages.getChildAt(0).findViewById(R.id.shortDescription)).getText().toString());
    }
}
