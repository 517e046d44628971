/*
 * Logs commerce events to the Facebook App Events SDK through one lazily created, shared
 * AppEventsLogger. Add-to-cart, purchase and content-view events pass the price as the event value
 * and attach fields from buildContentBundle. logGooglePurchase takes a Play Billing purchase,
 * scales its price by a per-product, per-currency multiplier from Remote Config, and skips the
 * event when the order id matches the one last stored for that product in PurchasePrefs.
 */
package com.obnonex.www.obnonex.util;

import com.facebook.appevents.AppEventsLogger;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FacebookEvents {
    private static AppEventsLogger logger;

    /**
     * The first call builds the logger with that call's context; later calls return the same
     * instance.
     */
    private static AppEventsLogger getLogger(Context context) {
        if (FacebookEvents.logger == null) {
            FacebookEvents.logger = AppEventsLogger.newLogger(context);
        }
        return FacebookEvents.logger;
    }

    /**
     * The price is not written into the bundle, since callers pass it as the event value; content
     * type and id are added only for a non-null contentId.
     */
    public static Bundle buildContentBundle(Double price, String currency, String contentId) {
        Bundle params = new Bundle();
        params.putString("fb_currency", currency);
        if (contentId != null) {
            params.putString("fb_content_type", "product");
            params.putString("fb_content_id", contentId);
        }
        return params;
    }

    public static void logAddToCart (
            final Context context, 
            final Double price, 
            final String currency, 
            final String contentId) {
        FacebookEvents.getLogger(context).logEvent(
            "fb_mobile_add_to_cart",
            price,
            FacebookEvents.buildContentBundle(price, currency, contentId)
        );
    }

    public static void logGooglePurchase (
        final Context context, 
        final Purchase purchase, 
        final String contentId, 
        Double price, 
        final String currency ) {

        // Only the first product id is used, for both the multiplier lookup and the repeat check;
        // an empty product list throws.
        final String productId = purchase.getProducts().get(0);
        try {
            // The config value must be a JSON object keyed by product id, each holding
            // currency-to-multiplier pairs; e.g. {"p1":{"USD":2.0}} turns 4.99 USD into 9.98, a
            // missing currency keeps factor 1, and malformed JSON is logged with the price left
            // unscaled.
            final JSONObject  multipliers = new JSONObject(FirebaseRemoteConfig.getInstance().
                getString("google_play_purchase_fbevent_ltv_multiplier"));
            if (multipliers.has(productId)) {
                final JSONObject productMultipliers = multipliers.getJSONObject(productId);
                price *= productMultipliers.optDouble(currency, 1);
            }
        } catch (JSONException e) {
            Log.e(FacebookEvents.class.getSimpleName(), e.toString());
        }

        // Each purchase is logged only once per product
        final String orderId = purchase.getOrderId();
        // A new order id replaces the stored one before logging; the same order seen again returns
        // without an event.
        final String preVal = PurchasePrefs.getPurchaseValue(context, productId);
        if (!orderId.equals(preVal)) {
            PurchasePrefs.setPurchaseValue(context, productId, orderId);
        } else {
            return;
        }

        final Bundle params = new Bundle();
        params.putString("fb_currency", currency);
        if (contentId != null) {
            params.putString("fb_content_id", contentId);
        }
        FacebookEvents.getLogger(context).logEvent(
            "fb_mobile_purchase",
            price,
            params
        );
    }

    public static void logPurchase (
            final Context context, 
            final Double price, 
            final String currency, 
            final String contentId) {
        FacebookEvents.getLogger(context).logEvent(
            "fb_mobile_purchase",
            price,
            FacebookEvents.buildContentBundle(price, currency, contentId)
        );
    }

    public static void logContentView (
            final Context context, 
            final Double price, 
            final String currency, 
            final String contentId) {
        FacebookEvents.getLogger(context).logEvent(
            "fb_mobile_content_view",
            price,
            FacebookEvents.buildContentBundle(price, currency, contentId)
        );
    }
}
