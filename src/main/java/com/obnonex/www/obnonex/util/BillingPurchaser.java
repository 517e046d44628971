package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.util.Log;

import g2.e_2;
import g2.n_2;
import g2.u_2;

import org.json.JSONException;
import org.json.JSONObject;

import coins.CoinRefresher;
import app.profile.UserProfile;

public abstract class BillingPurchaser {

    public static void purchase(Context context, JSONObject params, PurchaseListener listener) {
        n_2 request =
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
        request.Q(new e_2(10000, 3, 1.0f));
        NetworkClient.getInstance(context).enqueueRequest(request);
    }

    /**
     * A "subscription" response is saved to the profile and reported as success, even when saving
     * fails with a JSON error. A "coins" response reports success only once the coin refresh
     * succeeds. A response with neither key calls no listener method.
     */
    private static void handlePurchaseResponse(Context context, PurchaseListener listener, JSONObject response) {
        if(response.has("subscription")) {
            try {
                UserProfile.saveSubscription(context, response.getJSONObject("subscription"));
            } catch (JSONException e) {
                Log.e(BillingPurchaser.class.getSimpleName(), e.toString());
            }
            listener.onSuccess(response);
        } else if(response.has("coins")) {
            CoinRefresher.refresh(context, new PurchaseCallback(listener));
        }
    }

    /**
     * The listener is told of the failure before the error is logged.
     */
    private static void handlePurchaseError(PurchaseListener listener, u_2 error) {
        listener.onFailure();
        Log.e(BillingPurchaser.class.getSimpleName(), error.toString());
    }

    public interface PurchaseListener {
        void onSuccess(JSONObject response);
        void onFailure();
    }
}
