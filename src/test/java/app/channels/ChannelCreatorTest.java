/*
 * Signs a maker in on the in-process backend and creates a channel through ChannelCreator. It
 * checks what the backend store saved, then opens MyChannelsActivity and waits for the new
 * channel's row. The @After method signs out so the session does not carry over to other tests.
 */
package app.channels;

import static com.obnonex.www.obnonex.util.NetworkClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.profile.FollowTest;

import com.obnonex.www.obnonex.ChannelScreensTest;
import com.obnonex.www.obnonex.MyChannelsActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.Wait;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelCreatorTest {
    @After
    public void signOut() {
        new FollowTest().signOut();
    }

    /** The signed-in maker's new channel, with its feed settings, is listed among their channels. */
    @Test
    public void aNewChannelIsCreatedWithItsFeedSettingsAndListedAsTheMakers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        FollowTest.signIn("Rae", "Maker");
        // The config is sent as a JSON string, not as a nested object, and must come back from the
        // store unchanged.
        String config = "{\"rss_feed_url\":\"https://feed.example/rss\"}";
        AtomicReference<Object> answer = new AtomicReference<>();
        // Any error fails the test at once, and the success answer is captured in answer for the
        // await below.
        ChannelCreator.createChannel(context, new JSONObject().put("name", "Rain Sounds").put("description", "Rain")
                        .put("language", "2").put("category", "1").put("config", config),
                null, answer::set, e -> fail(e.toString()));
        // await blocks until the callback has set the answer; its string form is then parsed to
        // read the channel_id the backend assigned.
        String id = new JSONObject(String.valueOf(await(answer))).getString("channel_id");
        JSONObject created = server.store.channels.get(id);
        // org.json's getInt also accepts the string "2", so this checks the value but not its JSON
        // type.
        assertEquals(2, created.getInt("language"));
        assertEquals(config, created.getString("config"));

        MyChannelsActivity mine = Robolectric.buildActivity(MyChannelsActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.sectionRecyclerView);
        // The list fills asynchronously, so the row is polled for instead of checked right after
        // setup.
        Wait.until("the new channel listed", () -> ChannelScreensTest.rowWithText(list, "Rain Sounds") != null);
    }
}
