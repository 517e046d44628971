/*
 * Volley error handler for the referral code request made in ReferralFragment. An HTTP 400 reply
 * shows the server's message in the fragment's inline error text; every other failure shows a
 * generic network error toast.
 */
package com.obnonex.www.obnonex;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

class ReferralErrorCallback implements Response.ErrorListener {

    final ReferralFragment referralFragment;

    ReferralErrorCallback(ReferralFragment fragment) {
        referralFragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only a 400 that carries a network response counts as a rejected code; a null error, a
        // failure with no response, or any other status falls through to the toast.
        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 400) {
            try {
                // The body is decoded as UTF-8 JSON; a body of {"message":"Code expired"} puts
                // "Code expired" into the error text.
                JSONObject response = new JSONObject(
                        new String(error.networkResponse.data, StandardCharsets.UTF_8)
                );
                if (response.has("message")) {
                    referralFragment.errorText.setText(response.getString("message"));
                }
            } catch (JSONException exception) {
                Log.e(ReferralFragment.class.getSimpleName(), exception.toString());
            }
            // This line runs even when parsing failed or no "message" key exists, in which case
            // the error view shows whatever text it already held.
            referralFragment.errorText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(referralFragment.context,
                    referralFragment.context.getResources().getString(R.string.message_nwp_error),
                    Toast.LENGTH_LONG).show();
        }
    }
}
