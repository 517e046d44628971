/*
 * Sends each commerce event to Facebook, Firebase and, for cart and purchase events, Adjust. For
 * purchases, the amount is first scaled by a lifetime-value multiplier read from Firebase Remote
 * Config.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchaseTracker {

    /**
     * Used only by trackViewItem; the other methods take a currency parameter that shadows this
     * field.
     */
    public static String currency = "INR";

    public static void trackAddToCart(Context context, Double amount, String channelId, String currency) {
        // Log for other marketing channels
        FacebookEvents.logAddToCart(context, amount, currency, channelId);
        EcommerceEvents.logAddToCart(context, amount, currency, channelId);
        AdjustTracker.trackChannelEvent(channelId);
    }

    public static void trackPurchaseWithLtv(Context context, Double amount, String currency, String channelId, int type, int count) {
        try {
            // The config is a nested map of type, then count, then multiplier. For example,
            // {"2":{"3":1.5}} with type 2, count 3 and amount 100 gives 150.
            JSONObject ltvMultiplierMap = new JSONObject(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("purchase_ltv_multiplier"));
            JSONObject typeLtvMultiplierMap = ltvMultiplierMap.getJSONObject(String.valueOf(type));
            double multiplier = typeLtvMultiplierMap.getDouble(String.valueOf(count));
            amount = amount * multiplier;
        } catch (JSONException e) {
            // Any parse failure or missing key leaves amount unscaled, but all three events are
            // still sent.
            Log.e(PurchaseTracker.class.getSimpleName(), e.toString());
        }

        FacebookEvents.logPurchase(context, amount, currency, channelId);
        EcommerceEvents.logPurchase(context, amount, currency, channelId);
        AdjustTracker.trackRevenueEvent(amount, currency, channelId);
    }

    public static void trackViewItem(Context context, Double amount, String channelId) {
        FacebookEvents.logContentView(context, amount, currency, channelId);
        EcommerceEvents.logViewItem(context, amount, currency, channelId);
    }
}
