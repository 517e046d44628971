package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.util.NetworkClient;
import com.obnonex.www.obnonex.util.NetworkClientTest;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CurrentUserSyncTest {
    /** Signs in on the backend with a plain request, so the session cookie is in the cookie store. */
    public static void signInOnBackend(Context context, String googleAccount) throws Exception {
        BackendServer.start();
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        NetworkClient.getInstance(context).enqueueRequest(new JsonObjectRequest(1, "https://api.audiostream.example/sign-in/",
                new JSONObject().put("google_access_token", "google-token:" + googleAccount), answer::set, null));
        assertNotNull(NetworkClientTest.await(answer));
    }

    @Test
    public void theCurrentUserIsSavedUntilLogout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signInOnBackend(context, "ada.lovelace@example.com");

        CurrentUserSync.fetchCurrentUser(context);
        waitFor(() -> UserProfile.isLoggedIn(context));
        assertEquals("Ada", UserProfile.getSavedFirstName(context));

        // Logging out ends the backend session and clears the prefs; the next /me/ answers signed out.
        LogoutManager.sendLogoutRequest(context);
        waitFor(() -> !UserProfile.isLoggedIn(context));
        assertFalse(UserProfile.isLoggedIn(context));
        UserProfile.saveUser(context, 1, "", "Stale", "", "", "");
        CurrentUserSync.fetchCurrentUser(context);
        waitFor(() -> !UserProfile.isLoggedIn(context));
        assertFalse(UserProfile.isLoggedIn(context));
    }
}
