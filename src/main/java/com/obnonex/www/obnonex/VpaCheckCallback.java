/*
 * Handles the VPA check that UpiFragment starts through its VpaValidator when no PaymentListener
 * is set. "success" hands the address back to the validator and dismisses the sheet, while "error"
 * or a failed check shows the input error.
 */
package com.obnonex.www.obnonex;

import android.view.View;

import com.razorpay.ValidateVpaCallback;

import org.json.JSONObject;

class VpaCheckCallback implements ValidateVpaCallback {
    final UpiFragment fragment;
    final String vpa;
    final View view;

    VpaCheckCallback(UpiFragment fragment, String vpa, View view) {
        this.fragment = fragment;
        this.vpa = vpa;
        this.view = view;
    }

    @Override
    public void onResponse(JSONObject data) {
        // A null response returns without changing the views, leaving the progress bar visible.
        if (data == null) {
            return;
        }
        if (data.has("success")) {
            fragment.vpaValidator.onVpaEntered(vpa);
            fragment.dismiss();
        } else if (data.has("error")) {
            fragment.showVpaError(view);
        }
    }

    @Override
    public void onFailure() {
        fragment.showVpaError(view);
    }
}
