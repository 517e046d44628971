/*
 * Builds Firebase Analytics e-commerce and click events. The add_to_cart, purchase and view_item
 * events share one bundle layout built by buildItemBundle, and click events carry the button id on
 * top of an optional caller payload.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class EcommerceEvents {

    /**
     * Currency and value are always set. The items array is added only when channelId is non-null,
     * and then it holds exactly one bundle with item_id. For example, (99.0, "INR", "42") gives
     * currency INR, value 99.0 and items [{item_id: 42}].
     */
    public static Bundle buildItemBundle(Double amount, String currency, String channelId) {
        Bundle data = new Bundle();
        data.putString("currency", currency);
        // putDouble takes a primitive, so the Double is unboxed here.
        data.putDouble("value", amount);
        if (channelId != null) {
            Bundle itemsBundle = new Bundle();
            itemsBundle.putString("item_id", channelId);
            data.putParcelableArray("items", new Parcelable[] { itemsBundle });
        }

        return data;
    }

    public static void logAddToCart(Context context, Double amount, String currency, String channelId) {
        Bundle data = buildItemBundle(amount, currency, channelId);
        FirebaseAnalytics.getInstance(context).logEvent("add_to_cart", data);
    }

    public static void logButtonClick(Context context, String buttonId) {
        // Passes a null payload, so the event carries button_id alone.
        logClick(context, buttonId, null);
    }

    public static void logClick(Context context, String buttonId, Bundle payload) {
        Bundle data;
        if (payload == null) {
            data = new Bundle();
        } else {
            // The payload is copied so the caller's Bundle is left unchanged by the put below.
            data = new Bundle(payload);
        }
        // Set last, so this overrides any button_id already in the payload.
        data.putString("button_id", buttonId);
        FirebaseAnalytics.getInstance(context).logEvent("click", data);
    }

    public static void logPurchase(Context context, Double amount, String currency, String channelId) {
        Bundle data = buildItemBundle(amount, currency, channelId);
        FirebaseAnalytics.getInstance(context).logEvent("purchase", data);
    }

    public static void logViewItem(Context context, Double amount, String currency, String channelId) {
        Bundle data = buildItemBundle(amount, currency, channelId);
        FirebaseAnalytics.getInstance(context).logEvent("view_item", data);
    }
}
