/*
 * Tests Play billing from the premium screen. buy drives checkout of the selected plan and reports
 * whether any activity was started afterwards. Each test then checks what the backend logged and
 * whether the profile stayed unsubscribed. BillingClient's purchase flow for tests is a static
 * hook: one test installs a flow that reports a purchase carrying a token the backend rejects. The
 * After method resets the hook to null so later tests start with none.
 */
package com.obnonex.www.obnonex.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.profile.UserProfile;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.obnonex.www.obnonex.PremiumActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.NetworkClientTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {
    @After
    public void unpaidAgain() {
        // The hook is static, so without this reset a flow set by one test would still be in place
        // for every later test in the same process.
        BillingClient.setPurchaseFlowForTest(null);
    }

    /**
     * Checks the premium screen's selected plan (the monthly subscription) out with Play; answers
     * whether the purchase listener heard of it (it opens the main screen).
     */
    private static boolean buy(Shop shop) throws Exception {
        PremiumActivity premium = Robolectric.setupActivity(PremiumActivity.class);
        RecyclerView products = premium.findViewById(R.id.products_recycler);
        // Checkout is clicked only after the backend's three products have filled the list, so the
        // plan being bought has loaded.
        NetworkClientTest.waitFor(() -> products.getAdapter().getItemCount() == 3);
        premium.findViewById(R.id.checkout_button).performClick();
        Fragment plans = premium.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        NetworkClientTest.settle();
        // The test waits until the billing fragment under the plans fragment's child manager is
        // gone and treats that as the end of the purchase flow before it reads any started
        // activity.
        NetworkClientTest.waitFor(() -> plans.getChildFragmentManager().findFragmentByTag("google_billing_fragment") == null);
        return shadowOf(premium).getNextStartedActivity() != null;
    }

    @Test
    public void aPlayPurchaseEndsUnpaid() throws Exception {
        Shop shop = new Shop("play.buyer");
        assertFalse(buy(shop));
        assertFalse(shop.backend.log.contains("POST /google-play-billing/purchase/"));
        assertFalse(UserProfile.isSubscribed(shop.context));
    }

    @Test
    public void aPlayPurchaseTheBackendCantVerifyLeavesPremiumLocked() throws Exception {
        Shop shop = new Shop("play.forger");
        // The hook receives the flow params and the purchases listener. Here it answers at once
        // with an OK result and a single purchase in state 1, whose token is forged.
        BillingClient.setPurchaseFlowForTest((params, listener) -> {
            try {
                Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"premium_monthly\","
                        + "\"purchaseToken\":\"forged\",\"purchaseState\":1}", "sig");
                listener.onPurchasesUpdated(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                        Collections.singletonList(purchase));
            } catch (Exception e) {
                // Building a Purchase throws a checked exception that the lambda cannot declare,
                // so the exception is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        assertFalse(buy(shop));
        // The purchase does reach the backend, yet the local profile and the backend user both
        // stay without a subscription.
        assertTrue(shop.backend.log.contains("POST /google-play-billing/purchase/"));
        assertFalse(UserProfile.isSubscribed(shop.context));
        assertNull(shop.user.subscription);
    }
}
