/*
 * Tests the premium screen and the payment steps after it. openPremium waits until the backend's
 * three products fill the list. checkoutToPaymentMethods clicks checkout, hands the premium
 * fragment result code 119 with RESULT_OK, follows the PaymentActivity intent this starts, and
 * waits until the payment options show. The tests check the plan cards, the wallet and card
 * choices, that the card sheet survives recreation, and the ad sheet, which unlocks only on an OK
 * result with a reward.
 */
package com.obnonex.www.obnonex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.PaymentActivity;
import com.obnonex.www.obnonex.PremiumActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.WatchAdSheet;
import com.obnonex.www.obnonex.util.NetworkClientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    private static PremiumActivity openPremium() throws Exception {
        PremiumActivity activity = Robolectric.setupActivity(PremiumActivity.class);
        RecyclerView products = activity.findViewById(R.id.products_recycler);
        // The list fills from the backend asynchronously, so this wait blocks until it holds three
        // items; the callers rely on that count.
        NetworkClientTest.waitFor(() -> products.getAdapter().getItemCount() == 3);
        return activity;
    }

    /** The premium screen's checkout, signed in, opens the payment methods; they show once the backend answers. */
    private static ActivityController<PaymentActivity> checkoutToPaymentMethods() throws Exception {
        PremiumActivity activity = openPremium();
        activity.findViewById(R.id.checkout_button).performClick();
        NetworkClientTest.settle();
        Fragment premium = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Request code 119 with RESULT_OK is delivered straight to the fragment, as if the sign-in
        // screen had returned, and the fragment should then start PaymentActivity.
        premium.onActivityResult(119, Activity.RESULT_OK, null);
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());

        // The activity is built from the captured intent so its extras carry over, and setup takes
        // it through create, start and resume.
        ActivityController<PaymentActivity> methods = Robolectric.buildActivity(PaymentActivity.class, payment).setup();
        NetworkClientTest.waitFor(() -> methods.get().findViewById(R.id.payment_options_layout).getVisibility() == View.VISIBLE);
        return methods;
    }

    @Test
    public void thePremiumScreenListsTheBackendsPlansAndCoinPackages() throws Exception {
        // The Shop signs a user in; the object itself is not needed afterwards.
        new Shop("premium.browser");
        PremiumActivity activity = openPremium();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.products_recycler)).getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.products_recycler).isShown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.first_plan_card).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.second_plan_card).getVisibility());
        // The one-time plan runs 365 days: its card gives the length in months, not a price.
        assertEquals("12 months", ((TextView) activity.findViewById(R.id.first_plan_price)).getText().toString());
    }

    @Test
    public void signingInAtCheckoutOpensThePaymentMethodsForThePlan() throws Exception {
        // This test starts the backend itself rather than through Shop, so no user is signed in
        // before checkout.
        BackendServer.start();
        PaymentActivity methods = checkoutToPaymentMethods().get();
        RecyclerView wallets = methods.findViewById(R.id.walletRecyclerView);
        // The backend offers two wallets, and the card option shows alongside them.
        assertEquals(2, wallets.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, methods.findViewById(R.id.cardLayout).getVisibility());

        // A wallet is picked by its logo, which shows once its icon has loaded.
        NetworkClientTest.waitFor(() -> {
            // Measuring with zero specs and laying out at 1080 by 1000 px forces a layout pass on
            // each poll, so the first child's icon height turns positive once its image has
            // loaded.
            wallets.measure(0, 0);
            wallets.layout(0, 0, 1080, 1000);
            return wallets.getChildAt(0).findViewById(R.id.icon).getHeight() > 0;
        });
        wallets.getChildAt(0).findViewById(R.id.icon).performClick();
        // The started activity carries the chosen method as the payment_data JSON string.
        assertEquals("{\"method\":\"wallet\",\"wallet\":\"paytm\"}",
                shadowOf(methods).getNextStartedActivity().getStringExtra("payment_data"));
    }

    @Test
    public void theCardSheetSurvivesTheScreenBeingRecreated() throws Exception {
        BackendServer.start();
        ActivityController<PaymentActivity> methods = checkoutToPaymentMethods();
        methods.get().findViewById(R.id.cardLayout).performClick();

        // recreate destroys the activity and builds a new one from its saved state, so the sheet
        // found by the CardEntrySheet tag has to be one the fragment manager restored.
        methods.recreate();
        Fragment sheet = methods.get().getSupportFragmentManager().findFragmentByTag("CardEntrySheet");
        assertTrue(sheet.isAdded());
        assertTrue(sheet.getView().isShown());
    }

    @Test
    public void aLockedTrackUnlocksOnlyForAnAdWatchedToItsReward() throws Exception {
        org.robolectric.android.controller.ActivityController<FragmentActivity> controller =
                Robolectric.buildActivity(FragmentActivity.class).setup();
        AtomicBoolean unlocked = new AtomicBoolean();
        WatchAdSheet sheet = new WatchAdSheet(() -> unlocked.set(true), 7);
        sheet.showNow(controller.get().getSupportFragmentManager(), "ad");
        // Request code 122 with RESULT_CANCELED and amount 0 must not run the callback; the next
        // call, with RESULT_OK and amount 1, must run it.
        sheet.onActivityResult(122, Activity.RESULT_CANCELED, new Intent().putExtra("amount", 0));
        assertFalse(unlocked.get());
        sheet.onActivityResult(122, Activity.RESULT_OK, new Intent().putExtra("amount", 1));
        assertTrue(unlocked.get());

        // A rotation restores the sheet without its callback, so it closes.
        new WatchAdSheet(() -> {}, 7).showNow(controller.get().getSupportFragmentManager(), "ad");
        controller.recreate();
        // After recreation, no fragment remains under the ad tag.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("ad"));
    }
}
