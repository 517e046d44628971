package app.profile;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrentUserSyncTest {
    @Test
    public void theCurrentUserIsSavedUntilLogout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FollowTest.signIn("Ada", "Lovelace");
        UserProfile.logout(context); // the session stays: the fetch saves the user again

        CurrentUserSync.fetchCurrentUser(context);
        waitFor(() -> UserProfile.isLoggedIn(context));
        assertEquals("Ada", UserProfile.getSavedFirstName(context));

        // Logging out ends the backend session and clears the prefs; the next /me/ answers signed out.
        LogoutManager.sendLogoutRequest(context);
        waitFor(() -> !UserProfile.isLoggedIn(context));
        UserProfile.saveUser(context, 1, "", "Stale", "", "", "");
        CurrentUserSync.fetchCurrentUser(context);
        waitFor(() -> !UserProfile.isLoggedIn(context));
    }
}
