package com.obnonex.www.obnonex.util;

import a2.p_2;

import org.json.JSONObject;

/**
 * Casts each response passed to c to JSONObject and forwards it to onSuccess. Any other type
 * throws ClassCastException.
 */
class PurchaseResponseListener implements p_2.b_2 {

    final BillingPurchaseHelper.PurchaseCallback purchaseCallback;

    PurchaseResponseListener(BillingPurchaseHelper.PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    public void notifySuccess(JSONObject response) {
        purchaseCallback.onSuccess(response);
    }

    @Override
    public void c(Object response)  {
        notifySuccess((JSONObject) response);
    }
}
