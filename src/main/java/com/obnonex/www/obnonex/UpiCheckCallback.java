/*
 * Handles the Razorpay VPA check that UpiFragment starts when it has a PaymentListener. A
 * "success" key builds payment data with method "upi" and the entered VPA, hands it to the
 * listener and dismisses the sheet; an "error" key or a failed check shows the input error.
 */
package com.obnonex.www.obnonex;

import android.util.Log;
import android.view.View;

import com.razorpay.ValidateVpaCallback;

import org.json.JSONObject;

class UpiCheckCallback implements ValidateVpaCallback {
    final UpiFragment fragment;
    final String vpa;
    final View view;

    UpiCheckCallback(UpiFragment fragment, String vpa, View view) {
        this.fragment = fragment;
        this.vpa = vpa;
        this.view = view;
    }

    @Override
    public void onResponse(JSONObject data) {
        // A null response returns without changing the views, so the progress bar stays visible.
        if (data == null) {
            return;
        }
        if (data.has("success")) {
            // The listener receives the method first, then the ready payment data, and only then
            // is the sheet dismissed.
            JSONObject paymentData = new JSONObject();
            try {
                paymentData.put("method", "upi");
                paymentData.put("vpa", vpa);
                fragment.listener.onMethodChosen("upi", null);
                fragment.listener.onPaymentDataReady(paymentData);
                fragment.dismiss();
            } catch (Exception e) {
                // Errors from building the JSON or from the listener are logged under the hosting
                // activity's class name.
                Log.d(fragment.getActivity().getClass().getSimpleName(), e.toString());
            }
        } else if (data.has("error")) {
            fragment.showVpaError(view);
        }
    }

    @Override
    public void onFailure() {
        fragment.showVpaError(view);
    }
}
