package com.obnonex.www.obnonex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.Wait;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    /** Volley answers on the main looper: idle it until done; fails after 30 s. */
    public static void waitFor(BooleanSupplier done) {
        Wait.until("the condition", done);
    }

    /** Lets answers already on their way arrive (about 0.3 s). */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        waitFor(() -> ref.get() != null);
        return ref.get();
    }

    @Test
    public void requestsGoToTheBackendNamedByTheSetting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Store.User user = BackendServer.start().store.userFor("google:grace@example.com", "Grace", "Hopper");
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        NetworkQueue.getInstance(context).add(new JsonObjectRequest(0,
                "https://api.audiostream.example/user/" + user.id + "/", null, answer::set, e -> fail(e.toString())));
        assertEquals("Grace", await(answer).getJSONObject("user_data").getJSONObject("data").getString("first_name"));

        System.clearProperty(BackendServer.API_PROPERTY);
        assertEquals("https://api.audiostream.example/me/", NetworkClient.rewriteUrl("https://api.audiostream.example/me/"));
        BackendServer.start();
    }

    @Test
    public void aFailingBackendReachesTheErrorListener() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        System.setProperty(BackendServer.API_PROPERTY, "http://127.0.0.1:" + deadPort);
        try {
            AtomicReference<VolleyError> error = new AtomicReference<>();
            NetworkClient.getInstance(context).enqueueRequest(new JsonObjectRequest(1,
                    "https://api.audiostream.example/me/", null, r -> fail("answered"), error::set));
            assertNotNull(await(error));
        } finally {
            BackendServer.start();
        }
    }
}
