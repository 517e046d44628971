/*
 * Checks Razorpay checkouts against PaymentRoutes, using a Shop built with a name. loadPackages
 * and checkout are package-level helpers. The first fills the purchase package table and returns
 * it once every backend package is present. The second launches RazorpayPaymentActivity for plan 1
 * and returns its result intent after asserting that it finished cancelled. The test itself starts
 * a subscription checkout, enters a UPI id, and expects a retry dialog while the user stays
 * unsubscribed.
 */
package com.obnonex.www.obnonex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.LiveData;

import app.data.UsageStats;
import app.payment.PurchasePackagesLoader;
import app.profile.UserProfile;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.RazorpayPaymentActivity;
import com.obnonex.www.obnonex.RazorpaySubscriptionCheckoutActivity;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NetworkClientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.PaymentRoutes;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    /** Loads the backend's packages into the database, as the premium screen does. */
    static List<UsageStats> loadPackages(Shop shop) throws Exception {
        // Observing the LiveData forever, with no lifecycle owner, makes each new list from the
        // DAO land in seen.
        LiveData<List<UsageStats>> all = ObnonexDatabase.getInstance(shop.context).getPurchasePackageDao().getAll();
        AtomicReference<List<UsageStats>> seen = new AtomicReference<>();
        all.observeForever(seen::set);
        PurchasePackagesLoader.loadPurchasePackages(shop.context);
        // The wait ends only when the table holds as many rows as PaymentRoutes.packages, so a
        // partly filled list is never returned.
        NetworkClientTest.waitFor(() -> seen.get() != null && seen.get().size() == PaymentRoutes.packages.size());
        return seen.get();
    }

    /** Runs a Razorpay checkout of plan 1 with the method's data; answers its cancelled result. */
    static Intent checkout(Shop shop, String method) throws Exception {
        Intent intent = new Intent(shop.context, RazorpayPaymentActivity.class)
                .putExtra("payment_data", method).putExtra("plan_id", 1);
        // setup() takes the activity through create, start and resume. The checkout is then
        // expected to finish without further input.
        Activity checkout = Robolectric.buildActivity(RazorpayPaymentActivity.class, intent).setup().get();
        NetworkClientTest.waitFor(checkout::isFinishing);
        // The method string is the assertion message, so a failure names the payment data that was
        // tried.
        assertEquals(method, Activity.RESULT_CANCELED, shadowOf(checkout).getResultCode());
        return shadowOf(checkout).getResultIntent();
    }

    @Test
    public void aSubscriptionCheckoutByUpiIdEndsUnpaidAndOffersARetry() throws Exception {
        Shop shop = new Shop("checkout.subscriber");
        RazorpaySubscriptionCheckoutActivity activity = Robolectric.setupActivity(RazorpaySubscriptionCheckoutActivity.class);
        // The checkout view is polled for, because it becomes visible only after setup has
        // returned.
        NetworkClientTest.waitFor(() -> activity.findViewById(R.id.checkout).getVisibility() == View.VISIBLE);
        // onVpaEntered is called directly rather than through the screen's input. settle runs
        // before the dialog is checked.
        activity.onVpaEntered("ada@okbank");
        NetworkClientTest.settle();
        // The latest dialog must contain the confirm_retry view and be showing, and the profile
        // must still report no subscription.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_retry));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(UserProfile.isSubscribed(shop.context));
    }
}
