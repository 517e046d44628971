/*
 * Tests the help screen's FAQ list, the UPI id sheet and the icons of the UPI apps. submitVpa
 * hosts a UpiFragment in a bare activity, types an id and submits it. It returns whatever the
 * PaymentListener received, or null when nothing was handed on, and passes the fragment back
 * through an AtomicReference so the sheet can be inspected afterwards. A valid id comes back as
 * JSON with method upi and the vpa. An invalid one leaves the button visible and the progress
 * hidden, focuses the input and gives it an error background that typing replaces.
 */
package com.obnonex.www.obnonex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;

import app.payment.PaymentListener;
import app.phonepe.UpiAppMaps;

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
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HelpAndVpaTest {
    @Test
    public void theHelpScreenListsTheFaqFromTheConfig() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        HelpAndSupportActivity activity = Robolectric.setupActivity(HelpAndSupportActivity.class);
        ExpandableListView faq = activity.findViewById(R.id.list_faq);
        // With the config defaults loaded, the FAQ adapter has two groups, and the first group is
        // the autopay-cancel question.
        assertEquals(2, faq.getExpandableListAdapter().getGroupCount());
        assertEquals("How do I cancel autopay?", faq.getExpandableListAdapter().getGroup(0).toString());
    }

    /** Enters a UPI id in the sheet and submits it; answers what the payment listener was handed. */
    private static JSONObject submitVpa(String vpa, AtomicReference<UpiFragment> sheet) throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        AtomicReference<JSONObject> data = new AtomicReference<>();
        // null is passed as the first constructor argument. Only onPaymentDataReady records
        // anything, so the helper returns null unless the sheet hands data on.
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
        // settle runs the show transaction so that the fragment's view exists for the lookups that
        // follow.
        NetworkClientTest.settle();
        View root = fragment.getView();
        EditText input = root.findViewById(R.id.submit_upi_input);
        // The input must be showing and carry a non-empty hint before text is entered into it.
        assertTrue(input.isShown() && input.getHint().length() > 0);
        input.setText(vpa);
        root.findViewById(R.id.submit_upi_button).performClick();
        NetworkClientTest.settle();
        // The fragment is stored even when no data arrived, because the invalid-id test inspects
        // the sheet afterwards.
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
        // "not a vpa" is refused, so the listener is never called and submitVpa returns null.
        assertNull(submitVpa("not a vpa", sheet));
        View root = sheet.get().getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.submit_upi_button).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.submit_upi_progress).getVisibility());
        EditText input = root.findViewById(R.id.submit_upi_input);
        assertTrue(input.hasFocus());
        // The error background differs from the one typing brings back.
        int error = colour(input);
        // Typing a well-formed id must switch the background colour away from the error colour
        // read just before.
        input.setText("ada@okbank");
        assertNotEquals(error, colour(input));
    }

    private static int colour(View view) {
        // The background is cast to a GradientDrawable, and the default colour of its colour list
        // is compared.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    /** The UPI apps' icons have a size, and differ from each other and from the white sheet. */
    @Test
    public void theUpiAppIconsCanBeToldApart() {
        // The set is seeded with white, so an icon coloured white fails the add, and so does any
        // icon whose colour repeats an earlier one.
        Set<Integer> seen = new HashSet<>(Collections.singleton(Color.WHITE));
        for (int icon : UpiAppMaps.appIcons.values()) {
            GradientDrawable shape = (GradientDrawable) RuntimeEnvironment.getApplication().getDrawable(icon);
            // A positive intrinsic width shows that the shape declares a size.
            assertTrue(shape.getIntrinsicWidth() > 0);
            assertTrue(seen.add(shape.getColor().getDefaultColor()));
        }
    }
}
