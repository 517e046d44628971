package app.channels;

import static com.obnonex.www.obnonex.util.NetworkClientTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;
import standin.ChannelRoutes;

@RunWith(RobolectricTestRunner.class)
public class ChannelCreatorTest {

    @Test
    public void aNewChannelIsCreatedWithItsFeedSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        String config = "{\"rss_feed_url\":\"https://feed.example/rss\"}";
        AtomicReference<Object> answer = new AtomicReference<>();
        ChannelCreator.createChannel(context, new JSONObject().put("name", "Rain Sounds").put("description", "Rain")
                        .put("language", "2").put("category", "1").put("config", config),
                null, answer::set, e -> fail(e.toString()));
        String id = new JSONObject(String.valueOf(await(answer))).getString("channel_id");
        JSONObject created = ChannelRoutes.channels.get(id);
        assertEquals("Rain Sounds", created.getString("name"));
        assertEquals(2, created.getInt("language"));
        assertEquals(config, created.getString("config"));
    }
}
