/*
 * Volley success handler for an applied referral code. It refreshes the coin transactions, shows
 * PaymentSuccessFragment with a message containing the coins awarded, and dismisses the referral
 * fragment.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;

import com.android.volley.Response;

import org.json.JSONObject;

class ReferralSuccessCallback implements Response.Listener<JSONObject> {

    final ReferralFragment referralFragment;

    ReferralSuccessCallback(ReferralFragment fragment) {
        referralFragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response) {
        CoinTransactionSync.fetchTransactions(referralFragment.context);

        // The success screen needs the host activity's fragment manager, so it is skipped if the
        // fragment is no longer attached.
        if (referralFragment.getActivity() != null) {
            PaymentSuccessFragment successFragment = new PaymentSuccessFragment();
            Bundle args = new Bundle();
            // optInt returns 0 when "coins" is missing or not numeric, so the message then reports
            // zero coins.
            args.putString(
                    "message",
                    referralFragment.getResources().getString(
                            R.string.message_referral_success, response.optInt("coins")
                    )
            );
            successFragment.setArguments(args);
            successFragment.show(
                    referralFragment.getActivity().getSupportFragmentManager(), "SuccessBottomSheetFragment"
            );
        }

        // The referral fragment is dismissed whether or not the success screen could be shown.
        referralFragment.dismiss();
    }
}
