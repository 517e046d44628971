/*
 * Tests the referral screen with signed-in users. The screen shows the user's own code from
 * PaymentRoutes and puts it in the share chooser's text. The apply helper opens the code sheet,
 * types a code and taps apply. A friend's code, even in upper case, credits REFERRAL_COINS to both
 * wallets and closes the sheet. An unknown code leaves the sheet open with the backend's error
 * message and credits no coins.
 */
package com.obnonex.www.obnonex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.ReferralFragment;
import com.obnonex.www.obnonex.SignupReferralActivity;
import com.obnonex.www.obnonex.util.NetworkClientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PaymentRoutes;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {
    @Test
    public void theScreenShowsAndSharesTheUsersOwnCode() throws Exception {
        Shop shop = new Shop("referral.sharer");
        SignupReferralActivity activity = Robolectric.setupActivity(SignupReferralActivity.class);
        String code = PaymentRoutes.codeOf(shop.user.id);
        TextView codeText = activity.findViewById(R.id.referral_code_text);

        // The code text is filled from the backend after the screen starts, so the test waits for
        // it before sharing.
        NetworkClientTest.waitFor(() -> code.equals(codeText.getText().toString()));
        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share button starts a chooser whose EXTRA_INTENT is the actual share intent, and the
        // code must appear in that intent's EXTRA_TEXT.
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    /** Opens the apply-a-code sheet, applies code and answers the sheet. */
    private static ReferralFragment apply(String code) throws Exception {
        SignupReferralActivity activity = Robolectric.setupActivity(SignupReferralActivity.class);
        activity.findViewById(R.id.refer_button).performClick();
        // settle lets the sheet's show transaction complete, so the sheet is among the manager's
        // fragments.
        NetworkClientTest.settle();
        ReferralFragment sheet = null;
        // The sheet is found by type among all the fragments, and the last match wins; with no
        // match, sheet stays null and the next line throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReferralFragment) sheet = (ReferralFragment) f;
        }
        ((EditText) sheet.getView().findViewById(R.id.input_code)).setText(code);
        sheet.getView().findViewById(R.id.button_apply).performClick();
        return sheet;
    }

    @Test
    public void applyingAFriendsCodeGivesBothOfThemCoins() throws Exception {
        // The friend is signed in only to obtain a user id; the second Shop then signs in the
        // newcomer, so the code is applied as the newcomer.
        Store.User friend = new Shop("referral.friend").user;
        Shop shop = new Shop("referral.newcomer");
        // The friend's code is upper-cased, and the test expects the backend to accept it anyway.
        ReferralFragment sheet = apply(PaymentRoutes.codeOf(friend.id).toUpperCase());
        // The sheet leaving the fragment manager is taken as the sign that the backend accepted
        // the code.
        NetworkClientTest.waitFor(() -> !sheet.isAdded());
        assertEquals(PaymentRoutes.REFERRAL_COINS, PaymentRoutes.wallet(shop.user.id).coins);
        assertEquals(PaymentRoutes.REFERRAL_COINS, PaymentRoutes.wallet(friend.id).coins);
    }

    @Test
    public void anUnknownCodeShowsTheBackendsMessage() throws Exception {
        Shop shop = new Shop("referral.guesser");
        ReferralFragment sheet = apply("nosuchcode");
        TextView error = sheet.getView().findViewById(R.id.text_error);
        NetworkClientTest.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("This referral code is not valid.", error.getText().toString());
        // A rejected code leaves the guesser's wallet at 0 coins.
        assertEquals(0, PaymentRoutes.wallet(shop.user.id).coins);
    }
}
