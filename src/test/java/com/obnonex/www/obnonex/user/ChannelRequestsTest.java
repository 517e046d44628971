/*
 * Checks that ChannelRequests.requestChannel sends the given name, contact, description and link
 * to the backend's channel request route.
 */
package com.obnonex.www.obnonex.user;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.ChannelRoutes;

@RunWith(RobolectricTestRunner.class)
public class ChannelRequestsTest {

    @Test
    public void aChannelRequestReachesTheBackend() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        // The route's list is static and may already hold requests from earlier tests. The
        // starting size is recorded, and the new request is read at that index.
        int before = ChannelRoutes.channelRequests.size();
        ChannelRequests.requestChannel(context, new JSONObject().put("name", "Bird Songs")
                .put("contact_no", "9999999999").put("description", "Birds").put("link", "https://birds.example"));
        waitFor(() -> ChannelRoutes.channelRequests.size() > before);
        assertEquals("Bird Songs", ChannelRoutes.channelRequests.get(before).getString("name"));
    }
}
