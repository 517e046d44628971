// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served on Maven
// Central.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Play reports it: its JSON record and signature. */
public class Purchase {

    private final String signature;
    private final JSONObject json;

    /**
     * Unlike the library's Purchase, this one has no getters for the original JSON, purchase
     * state, purchase time or quantity.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        String orderId = json.optString("orderId");
        return orderId.isEmpty() ? null : orderId;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public String getPurchaseToken() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged", true);
    }

    public String getSignature() {
        return signature;
    }
}
