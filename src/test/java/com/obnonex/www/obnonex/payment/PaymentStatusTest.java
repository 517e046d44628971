/*
 * Tests the payment status sheet for a Razorpay order the backend reports as failed. A wallet
 * checkout made through CheckoutTest creates the order, and the test then marks it failed. The
 * fragment, built with a cancelled result, must show its failure layout and leave the profile
 * unsubscribed. Its retry button must start the Razorpay payment screen again.
 */
package com.obnonex.www.obnonex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.profile.UserProfile;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.PaymentStatusFragment;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.RazorpayPaymentActivity;
import com.obnonex.www.obnonex.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.PaymentRoutes;

@RunWith(RobolectricTestRunner.class)
public class PaymentStatusTest {
    @Test
    public void aPaymentTheBackendReportsFailedShowsTheFailureWithRetry() throws Exception {
        Shop shop = new Shop("status.watcher");
        // payment_status_check_timeout is set to 3000 as a config default before the sheet exists,
        // so the sheet reads this value when it runs.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(
                Collections.singletonMap("payment_status_check_timeout", "3000"));
        CheckoutTest.loadPackages(shop);
        Intent result = CheckoutTest.checkout(shop, "{\"method\":\"wallet\",\"wallet\":\"paytm\"}");
        // The order id comes from the checkout result's razorpay_order_id extra; setting the
        // status of that backend order to failed is what the sheet should then report.
        PaymentRoutes.orders.get(result.getStringExtra("razorpay_order_id")).status = "failed";
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // The sheet gets the host, the checkout result intent and RESULT_CANCELED, plus null and 1
        // as passed.
        PaymentStatusFragment status = new PaymentStatusFragment(host, result, Activity.RESULT_CANCELED, null, 1);
        status.show(host.getSupportFragmentManager(), "status");

        // Each poll advances the main looper by 100 ms so that posted status checks and their
        // callbacks run. It then checks that the view exists and that the failure layout is
        // visible.
        Wait.until("the failure", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return status.getView() != null
                    && status.getView().findViewById(R.id.payment_status_failure_layout).getVisibility() == View.VISIBLE;
        });
        assertFalse(UserProfile.isSubscribed(shop.context));

        status.getView().findViewById(R.id.payment_retry_button).performClick();
        // Retry must start RazorpayPaymentActivity from the host, which the shadow records as its
        // next started activity.
        assertEquals(RazorpayPaymentActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
