package com.obnonex.www.obnonex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;

import app.payment.PaymentListener;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.HelpAndSupportActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.UpiFragment;
import com.obnonex.www.obnonex.util.NetworkClientTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HelpAndVpaTest {
    @Test
    public void theHelpScreenListsTheFaqFromTheConfig() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        HelpAndSupportActivity activity = Robolectric.setupActivity(HelpAndSupportActivity.class);
        ExpandableListView faq = activity.findViewById(R.id.list_faq);
        assertEquals(2, faq.getExpandableListAdapter().getGroupCount());
        assertEquals("How do I cancel autopay?", faq.getExpandableListAdapter().getGroup(0).toString());
    }

    /** Enters a UPI id in the sheet and submits it; answers what the payment listener was handed. */
    private static JSONObject submitVpa(String vpa, AtomicReference<UpiFragment> sheet) throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        AtomicReference<JSONObject> data = new AtomicReference<>();
        UpiFragment fragment = new UpiFragment(null, new PaymentListener() {
            @Override
            public void onMethodChosen(String method, String appName) {
            }

            @Override
            public void onPaymentDataReady(JSONObject object) {
                data.set(object);
            }
        });
        fragment.show(host.getSupportFragmentManager(), "upi");
        NetworkClientTest.settle();
        View root = fragment.getView();
        ((EditText) root.findViewById(R.id.submit_upi_input)).setText(vpa);
        root.findViewById(R.id.submit_upi_button).performClick();
        NetworkClientTest.settle();
        sheet.set(fragment);
        return data.get();
    }

    @Test
    public void aWellFormedUpiIdIsHandedOnForPayment() throws Exception {
        JSONObject data = submitVpa("ada@okbank", new AtomicReference<>());
        assertEquals("upi", data.getString("method"));
        assertEquals("ada@okbank", data.getString("vpa"));
    }

    @Test
    public void anInvalidUpiIdIsRefusedAndTheInputShowsTheError() throws Exception {
        AtomicReference<UpiFragment> sheet = new AtomicReference<>();
        assertNull(submitVpa("not a vpa", sheet));
        View root = sheet.get().getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.submit_upi_button).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.submit_upi_progress).getVisibility());
        assertTrue(root.findViewById(R.id.submit_upi_input).hasFocus());
    }
}
