/*
 * Adapts a Volley response listener to BillingPurchaser.PurchaseListener, casting each response to
 * JSONObject before passing it to onSuccess; failures never pass through it.
 */
package com.obnonex.www.obnonex.util;

import com.android.volley.Response;

import org.json.JSONObject;

class PurchaseCallback implements Response.Listener {
    final BillingPurchaser.PurchaseListener listener;

    PurchaseCallback(BillingPurchaser.PurchaseListener listener) {
        this.listener = listener;
    }

    public void onSuccess(JSONObject response) {
        listener.onSuccess(response);
    }

    @Override
    public void onResponse(Object response) {
        onSuccess((JSONObject) response);
    }
}
