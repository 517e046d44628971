/*
 * Tests the subscription screens against the user record the backend returns. monthly builds
 * subscription JSON for a 99 INR Monthly Razorpay plan that is active and recurring, ending at the
 * given time in seconds; tests attach it to the signed-in user before opening a screen. The
 * details screen shows the subscription and opens the autopay info, or shows its load error when
 * the user has none. The cancel dialog starts the cancelled screen and sets recurring to 0 on the
 * backend's record.
 */
package com.obnonex.www.obnonex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.obnonex.www.obnonex.AutoPayCancelledActivity;
import com.obnonex.www.obnonex.AutoPayInfoActivity;
import com.obnonex.www.obnonex.CancelAutoPayDialogFragment;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.SubscriptionDetailActivity;
import com.obnonex.www.obnonex.util.NetworkClientTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    private static JSONObject monthly(long end) throws Exception {
        // end_timestamp is in seconds, since callers divide currentTimeMillis by 1000. recurring
        // starts at 1, and the cancel test expects 0 afterwards.
        return new JSONObject().put("term_label", "Monthly").put("currency", "INR").put("amount", 99.0)
                .put("end_timestamp", end).put("active", true).put("recurring", 1)
                .put("payment_gateway", "razorpay");
    }

    @Test
    public void theDetailsShowTheBackendsSubscriptionAndOpenTheAutopayInfo() throws Exception {
        Shop shop = new Shop("sub.viewer");
        // The plan ends one day (86400 s) from now, so it is still current when the screen loads
        // it.
        shop.user.subscription = monthly(System.currentTimeMillis() / 1000 + 86400);
        SubscriptionDetailActivity activity = Robolectric.setupActivity(SubscriptionDetailActivity.class);

        // The labels fill from the backend, so the test waits for the details container to show
        // before reading them.
        NetworkClientTest.waitFor(() -> activity.findViewById(R.id.sub_details_container).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) activity.findViewById(R.id.sub_price_label)).getText().toString().startsWith("Monthly"));
        // With recurring 1 and active true, the autopay status label reads Active.
        assertEquals("Active", ((TextView) activity.findViewById(R.id.sub_autopay_status_label)).getText().toString());

        activity.findViewById(R.id.sub_autopay_card_container).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AutoPayInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutASubscriptionTheDetailsShowTheLoadError() throws Exception {
        new Shop("sub.none");
        SubscriptionDetailActivity activity = Robolectric.setupActivity(SubscriptionDetailActivity.class);
        // With no subscription on the user, the test expects the load_error view to become
        // visible.
        NetworkClientTest.waitFor(() -> activity.findViewById(R.id.load_error).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cancellingAutopayStopsTheRenewalOnTheBackend() throws Exception {
        Shop shop = new Shop("sub.canceller");
        shop.user.subscription = monthly(System.currentTimeMillis() / 1000 + 86400);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        CancelAutoPayDialogFragment dialog = new CancelAutoPayDialogFragment();
        dialog.show(host.getSupportFragmentManager(), "cancel");
        // settle lets the dialog finish showing, so getDialog returns a built dialog that contains
        // the cancel button.
        NetworkClientTest.settle();

        dialog.getDialog().findViewById(R.id.cancel_autopay_button).performClick();

        // The cancel request completes asynchronously; peeking leaves the started intent in place
        // for the assertion that reads it next.
        NetworkClientTest.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(AutoPayCancelledActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The backend's copy of the user now has recurring set to 0.
        assertEquals(0, shop.user.subscription.getInt("recurring"));
    }
}
