package com.obnonex.www.obnonex.util;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Casts each response passed to onResponse to JSONObject and forwards it to onSuccess. Any other type
 * throws ClassCastException.
 */
class PurchaseResponseListener implements Response.Listener {

    final BillingPurchaseHelper.PurchaseCallback purchaseCallback;

    PurchaseResponseListener(BillingPurchaseHelper.PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    public void notifySuccess(JSONObject response) {
        purchaseCallback.onSuccess(response);
    }

    @Override
    public void onResponse(Object response)  {
        notifySuccess((JSONObject) response);
    }
}
