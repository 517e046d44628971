/*
 * Fans purchase-related events out to the FacebookEvents and AnalyticsEvents helpers and to
 * AdjustTracker, with each method choosing the event kind; the lifetime-value variant first scales
 * the amount by a factor read from Firebase Remote Config.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchaseReporter {
    /**
     * Public and mutable, so a change here alters the currency of every later
     * reportDefaultPurchase call.
     */
    public static String currency = "INR";

    /**
     * Takes channelId before currencyCode, the reverse of reportLtvPurchase, so callers must watch
     * argument order.
     */
    public static void reportPurchase(Context context,
                                      Double value,
                                      String channelId,
                                      String currencyCode) {
        FacebookEvents.logAddToCart(context, value, currencyCode, channelId);
        AnalyticsEvents.logAddToCart(context, value, currencyCode, channelId);
        AdjustTracker.trackChannelEvent(channelId);
    }

    public static void reportLtvPurchase(
            Context context,
            Double originalValue,
            String currencyCode,
            String channelId,
            int usersCount,
            int daysCount) {

        Double finalValue = originalValue;

        try {
            // The config value is a JSON object keyed by user count, each entry holding factors
            // keyed by day count; e.g. {"2":{"7":1.5}} with usersCount 2, daysCount 7 and
            // originalValue 100 reports 150.
            JSONObject ltvMultiplier = new JSONObject(
                    FirebaseRemoteConfig.getInstance().getString("purchase_ltv_multiplier"));

            JSONObject user_multiplier = ltvMultiplier.getJSONObject(String.valueOf(usersCount));
            double multiplier_value = user_multiplier.getDouble(String.valueOf(daysCount));
            finalValue *= multiplier_value;
        }
        catch (JSONException e) {
            Log.e(PurchaseReporter.class.getSimpleName(), e.toString());
        }

        FacebookEvents.logPurchase(context, finalValue, currencyCode, channelId);
        AnalyticsEvents.logPurchase(context, finalValue, currencyCode, channelId);
        AdjustTracker.trackRevenueEvent(finalValue, currencyCode, channelId);
    }

    public static void reportDefaultPurchase(Context context,
                                             Double price,
                                             String channelId) {
        FacebookEvents.logContentView(context, price, currency, channelId);
        AnalyticsEvents.logViewItem(context, price, currency, channelId);
    }
}
