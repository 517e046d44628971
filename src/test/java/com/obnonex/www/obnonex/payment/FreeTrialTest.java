/*
 * Tests the free-trial screen in Robolectric. With the remote-config defaults loaded, the pay
 * button's label is the plan text. Pressing back opens a bottom sheet whose exit button finishes
 * the screen and leaves the profile unsubscribed. With no UPI app, the visible pay button opens
 * the Play billing fragment. Each test first signs a user in through Shop.
 */
package com.obnonex.www.obnonex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import app.profile.UserProfile;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.FreeTrialBackButtonBottomSheet;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.freetrial.FreeTrialActivity;
import com.obnonex.www.obnonex.util.NetworkClientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeTrialTest {
    @Test
    public void theTrialScreenOffersThePlanAndBackAsksBeforeLeaving() throws Exception {
        Shop shop = new Shop("trial.visitor");
        // The defaults are set before the activity starts so the screen reads them; the expected
        // label is pay_seven_subscribe formatted with 1 and 1.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        FreeTrialActivity activity = Robolectric.setupActivity(FreeTrialActivity.class);
        assertEquals(activity.getString(R.string.pay_seven_subscribe, 1, 1),
                ((TextView) activity.findViewById(R.id.phonepe_pay_button_text)).getText().toString());

        // Back is routed through the dispatcher, as a system back press is, so the screen's
        // registered callback handles it; settle then lets the sheet's show transaction commit
        // before the tag lookup.
        activity.getOnBackPressedDispatcher().onBackPressed();
        NetworkClientTest.settle();
        FreeTrialBackButtonBottomSheet sheet = (FreeTrialBackButtonBottomSheet)
                activity.getSupportFragmentManager().findFragmentByTag(FreeTrialBackButtonBottomSheet.TAG);
        assertNotNull(sheet);
        // The exit button inside the sheet's view is what finishes the activity; the profile must
        // still read as unsubscribed afterwards.
        sheet.getView().findViewById(R.id.bt_exit).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(UserProfile.isSubscribed(shop.context));
    }

    /** With no UPI app, the pay button shown is the one the screen wires: it starts the Play purchase. */
    @Test
    public void withoutAUpiAppThePayButtonStartsThePlayPurchase() throws Exception {
        new Shop("trial.player");
        FreeTrialActivity activity = Robolectric.setupActivity(FreeTrialActivity.class);
        View pay = activity.findViewById(R.id.phonepe_pay_button);
        assertTrue(pay.isShown());
        pay.performClick();
        // Fragment commits after the click are pending; executing them makes the billing fragment
        // findable by its google_billing_fragment tag straight away.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("google_billing_fragment"));
    }
}
