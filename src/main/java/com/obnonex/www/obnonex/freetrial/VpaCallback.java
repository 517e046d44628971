/*
 * Turns the asynchronous result of Razorpay's VPA check into changes on the fragment; every path
 * first hides the loading overlay that submitVpa showed.
 */
package com.obnonex.www.obnonex.freetrial;

import android.view.View;

import androidx.annotation.Nullable;

import com.obnonex.www.obnonex.R;
import com.razorpay.ValidateVpaCallback;

import org.json.JSONObject;

// Handles the result of validating the entered VPA with Razorpay
class VpaCallback implements ValidateVpaCallback {

    final UpiVpaFragment fragment;

    VpaCallback(UpiVpaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(@Nullable JSONObject response) {
        fragment.loadingOverlay.setVisibility(View.GONE);
        // A null response only hides the overlay and shows no error text.
        if (response == null) {
            return;
        }
        // Only whether the key is present matters, not its value. A response with neither
        // "success" nor "error" leaves the sheet open with no message.
        if (response.has("success")) {
            fragment.trialPrefs.onVpaEntered(fragment.getVpaText());
            fragment.dismiss();
        } else if (response.has("error")) {
            fragment.errorText.setVisibility(View.VISIBLE);
            fragment.errorText.setText(fragment.context.getResources().getString(R.string.vpa_not_exist));
        }
    }

    @Override
    public void onFailure() {
        fragment.loadingOverlay.setVisibility(View.GONE);
        fragment.errorText.setVisibility(View.VISIBLE);
        fragment.errorText.setText(fragment.context.getResources().getString(R.string.upi_vpa_error));
    }
}
