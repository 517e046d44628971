package com.obnonex.www.obnonex.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.profile.UserProfile;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.obnonex.www.obnonex.GooglePlayBillingFragment;
import com.obnonex.www.obnonex.util.NetworkClientTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {
    @After
    public void unpaidAgain() {
        BillingClient.setPurchaseFlowForTest(null);
    }

    /** Runs a Play purchase of the monthly plan; answers whether the purchase listener heard of it. */
    private static boolean buy(Shop shop) throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        AtomicReference<Object> bought = new AtomicReference<>();
        GooglePlayBillingFragment billing = new GooglePlayBillingFragment(host, bought::set);
        Bundle args = new Bundle();
        args.putString("subscription_id", "premium_monthly");
        args.putString("product_type", BillingClient.ProductType.SUBS);
        billing.setArguments(args);
        billing.showNow(host.getSupportFragmentManager(), "billing");
        NetworkClientTest.settle();
        NetworkClientTest.waitFor(() -> !billing.isAdded());
        return bought.get() != null;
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
        BillingClient.setPurchaseFlowForTest((params, listener) -> {
            try {
                Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"premium_monthly\","
                        + "\"purchaseToken\":\"forged\",\"purchaseState\":1}", "sig");
                listener.onPurchasesUpdated(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                        Collections.singletonList(purchase));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertFalse(buy(shop));
        assertTrue(shop.backend.log.contains("POST /google-play-billing/purchase/"));
        assertFalse(UserProfile.isSubscribed(shop.context));
        assertNull(shop.user.subscription);
    }
}
