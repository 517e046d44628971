/*
 * Adds SettingsFragment to a bare BaseActivity for a signed-in user without a subscription. The
 * test checks that the notification and privacy entries start the activities they name and that
 * logout signs the user out while the fragment stays added. signOut runs after the test.
 */
package com.obnonex.www.obnonex;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profile.FollowTest;
import app.profile.UserProfile;
import base.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    @After
    public void signOut() {
        new FollowTest().signOut();
    }

    @Test
    public void entriesOpenWhatTheyNameAndLogOutSignsOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FollowTest.signIn("Settings", "User");

        BaseActivity host = Robolectric.setupActivity(BaseActivity.class);
        SettingsFragment fragment = new SettingsFragment();
        // commitNow adds the fragment at once, so getView is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();

        // No subscription: its row is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.button_subscription).getVisibility());
        // Each click's started intent is taken, in order, from the host's queue of started
        // activities.
        root.findViewById(R.id.button_notification).performClick();
        assertEquals(NotificationPreferencesActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.button_privacy).performClick();
        assertEquals(AccountPrivacyActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        root.findViewById(R.id.button_logout).performClick();
        // Logout completes asynchronously, so this polls the login state.
        waitFor(() -> !UserProfile.isLoggedIn(context));
        // The fragment is still added to the host after logout.
        assertTrue(host.getSupportFragmentManager().getFragments().contains(fragment));
    }
}
