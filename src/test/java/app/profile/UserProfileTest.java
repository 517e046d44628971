/*
 * Checks the profile state kept in the app's preferences: a saved subscription counts only while
 * its end time lies ahead, and logout clears the signed-in flag, the subscription and the saved
 * name together.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    @Test
    public void aSubscriptionCountsUntilItsEndAndLogoutForgetsTheUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserProfile.saveUser(context, 7, "pic", "Ada", "Lovelace", "f", "bio");
        // The end timestamps are written in whole seconds, so now minus 60 is a minute in the past
        // (not subscribed) and now plus 60 a minute ahead (subscribed).
        long now = System.currentTimeMillis() / 1000;
        UserProfile.saveSubscription(context, new JSONObject().put(UserProfile.endTimestampKey, now - 60));
        assertFalse(UserProfile.isSubscribed(context));
        UserProfile.saveSubscription(context, new JSONObject().put(UserProfile.endTimestampKey, now + 60));
        assertTrue(UserProfile.isSubscribed(context));
        assertTrue(UserProfile.isLoggedIn(context));

        // After logout the name reads as the empty string, not null.
        UserProfile.logout(context);
        assertFalse(UserProfile.isLoggedIn(context));
        assertFalse(UserProfile.isSubscribed(context));
        assertEquals("", UserProfile.getUserName(context));
    }
}
