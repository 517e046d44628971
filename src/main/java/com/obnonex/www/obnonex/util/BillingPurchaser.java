/*
 * Sends a purchase payload to the billing endpoint and routes the reply to a PurchaseListener. A
 * reply with a subscription is stored in the user profile and reported at once. A reply with coins
 * first triggers a transaction sync, and that sync's result reaches the listener through
 * PurchaseCallback. Network errors report failure and are logged.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import com.obnonex.www.obnonex.CoinTransactionSync;
import app.profile.UserProfile;

public abstract class BillingPurchaser {

    public static void purchase(Context context, JSONObject params, PurchaseListener listener) {
        // Method code 1 is Volley's POST.
        Request request =
            new HeaderedJsonRequest(context,
                1,
                "https://api.audio-app.example/google-play-billing/purchase/",
                params,
                response -> {
                    handlePurchaseResponse(context, listener, (JSONObject) response);
                },
                error -> {
                    handlePurchaseError(listener, error);
                });
        // Each attempt waits up to 10 seconds, with up to three retries and no growth of the
        // timeout between them (backoff multiplier 1.0).
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    private static void handlePurchaseResponse(Context context, PurchaseListener listener, JSONObject response) {
        // A reply with neither a subscription nor a coins key calls no listener method.
        if(response.has("subscription")) {
            try {
                UserProfile.saveSubscription(context, response.getJSONObject("subscription"));
            } catch (JSONException e) {
                Log.e(BillingPurchaser.class.getSimpleName(), e.toString());
            }
            // Reached after the catch as well, so a parse error is only logged and the listener
            // still gets onSuccess.
            listener.onSuccess(response);
        } else if(response.has("coins")) {
            CoinTransactionSync.fetchTransactionsWithCallback(context, new PurchaseCallback(listener));
        }
    }

    private static void handlePurchaseError(PurchaseListener listener, VolleyError error) {
        listener.onFailure();
        Log.e(BillingPurchaser.class.getSimpleName(), error.toString());
    }

    public interface PurchaseListener {
        void onSuccess(JSONObject response);
        void onFailure();
    }
}
