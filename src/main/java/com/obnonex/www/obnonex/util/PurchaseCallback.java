package com.obnonex.www.obnonex.util;

import g2.p_2;

import org.json.JSONObject;

/**
 * Passes a successful coin refresh to the purchase listener as success. It has no failure path.
 */
class PurchaseCallback implements p_2.b_2 {
    final BillingPurchaser.PurchaseListener listener;

    PurchaseCallback(BillingPurchaser.PurchaseListener listener) {
        this.listener = listener;
    }

    public void onSuccess(JSONObject response) {
        listener.onSuccess(response);
    }

    @Override
    public void b(Object response) {
        onSuccess((JSONObject) response);
    }
}
