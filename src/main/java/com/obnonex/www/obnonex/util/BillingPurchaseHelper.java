/*
 * Sends a Google Play billing purchase to the server and turns the reply into a PurchaseCallback
 * result. submitPurchase queues a versioned JSON request, and the reply is then routed by its
 * keys: a subscription is saved to the profile, while coins trigger a transaction refresh before
 * success is reported.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.util.Log;

import com.obnonex.www.obnonex.CoinTransactionSync;

import app.profile.UserProfile;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BillingPurchaseHelper {

    public interface PurchaseCallback {
        void onSuccess(JSONObject response);
        void onFailure();
    }

    private static void handlePurchaseError(PurchaseCallback callback, VolleyError error) {
        // onFailure runs before the error is logged, so the caller hears of the failure even if
        // logging throws.
        callback.onFailure();
        Log.e(BillingPurchaseHelper.class.getSimpleName(), error.toString());
    }

    private static void handlePurchaseResponse(Context context, PurchaseCallback callback, JSONObject response) {
        // Only the subscription and coins keys are recognised; a reply with neither calls neither
        // callback method.
        if(response.has("subscription")) {
            try {
                UserProfile.saveSubscription(context, response.getJSONObject("subscription"));
            } catch (JSONException e) {
                Log.e(BillingPurchaseHelper.class.getSimpleName(), e.toString());
            }

            // Reached even when saving the subscription threw JSONException, so success does not
            // depend on the save.
            callback.onSuccess(response);
        } else if(response.has("coins")) {
            // The listener passes the transaction fetch's response to onSuccess, not this purchase
            // response.
            CoinTransactionSync.fetchTransactionsWithCallback(context,
                    new PurchaseResponseListener(callback));
        }
    }

    public static void submitPurchase(Context context, JSONObject payload, PurchaseCallback callback) {
        // Method 1 is Volley's POST; the payload becomes the JSON body.
        VersionedJsonRequest purchaseRequest = new VersionedJsonRequest(context,
                1,
                "https://api.audioapp.example/google-play-billing/purchase/",
                payload,
                response -> handlePurchaseResponse(context, callback, (JSONObject) response),
                error -> handlePurchaseError(callback, error));
        NetworkQueue networkQueue = NetworkQueue.getInstance(context);
        networkQueue.add(purchaseRequest);
    }
}
