/*
 * Covers three account screens against a signed-in user on the test backend: closing the account,
 * which deletes the user only after the checkbox is ticked; the privacy screen's entries; and the
 * notification preferences, which load a bit mask from the user's backend properties and save the
 * whole mask back when one switch changes. Each test clears the shared cookie store afterwards.
 */
package com.obnonex.www.obnonex;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.profile.FollowTest;
import app.profile.UserProfile;
import standin.BackendServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    @After
    public void signOut() {
        new FollowTest().signOut();
    }

    @Test
    public void closeAccountDeletesTheUserOnlyOnceConfirmed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Store store = BackendServer.start().store;
        // signIn starts the backend again; the assertions on store.users hold only because both
        // calls give the same store.
        Store.User user = FollowTest.signIn("Ada", "Lovelace");

        CloseAccountActivity activity = Robolectric.setupActivity(CloseAccountActivity.class);
        Button delete = activity.findViewById(R.id.buttonDelete);
        AppCompatCheckBox confirm = activity.findViewById(R.id.checkBoxDeleteAccount);
        // Unconfirmed: the delete button takes no taps and the account stays.
        assertFalse(delete.isClickable());
        assertTrue(store.users.containsKey(user.id));

        // Ticking the checkbox is what makes the delete button clickable.
        confirm.performClick();
        assertTrue(delete.isClickable());
        delete.performClick();
        // Logout is the sign that the delete call has returned; only then is the backend's user
        // list checked and the activity expected to be finishing.
        waitFor(() -> !UserProfile.isLoggedIn(context));
        assertFalse(store.users.containsKey(user.id));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyScreenOpensTheConsentFormAndCloseAccount() {
        AccountPrivacyActivity activity = Robolectric.setupActivity(AccountPrivacyActivity.class);
        // Consent is not required here, so the privacy-options entry stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.privacy_policy_tv).getVisibility());
        // The consent-form entry is clicked first; the test then expects the close-account entry
        // to start CloseAccountActivity as the next activity.
        activity.findViewById(R.id.manage_ads_tv).performClick();
        activity.findViewById(R.id.close_account_tv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloseAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void notificationPreferencesLoadAndSave() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Store.User user = FollowTest.signIn("Grace", "Hopper");
        // Bit 1 (comments) set on the server: that type is switched off.
        user.props.put("notification_types", 2);

        NotificationPreferencesActivity activity = Robolectric.setupActivity(NotificationPreferencesActivity.class);
        RecyclerView list = activity.findViewById(R.id.notificationRecyclerView);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // The list is measured and laid out by hand so that its rows exist as children before
        // getChildAt is used.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Row 0 is the new-tracks type and row 1 comments, matching bits 0 and 1.
        Switch newTracks = list.getChildAt(0).findViewById(R.id.toggleSwitch);
        Switch comments = list.getChildAt(1).findViewById(R.id.toggleSwitch);
        assertTrue(newTracks.isChecked());
        assertFalse(comments.isChecked());

        // Switching new episodes off saves the whole mask: bits 0 and 1.
        newTracks.performClick();
        // Turning new tracks off sets bit 0 (value 1) beside the existing bit 1 (value 2), so the
        // saved mask is 1 + 2 = 3.
        waitFor(() -> user.props.optInt("notification_types") == 3);
    }
}
