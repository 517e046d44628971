/*
 * Builds Firebase Analytics payloads and logs commerce, click and view events through the
 * FirebaseAnalytics instance for the given context. The three commerce loggers share
 * buildItemBundle, so add-to-cart, purchase and view-item events carry the same currency, value
 * and optional one-item list. Click and view events copy any caller bundle and add one identifying
 * string. Every method is static and the class holds no state, so calls may come in any order.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class AnalyticsEvents {

    /**
     * putDouble unboxes the price, so a null price throws NullPointerException before anything is
     * logged.
     */
    public static Bundle buildItemBundle (final Double price, final String currency, final String itemId) {
        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        // With a null itemId the ITEMS key is left out; otherwise it is a one-element array of a
        // nested bundle holding only the id, e.g. "sku1" gives ITEMS = [{ITEM_ID: "sku1"}].
        if (itemId != null) {
            final Bundle product = new Bundle();
            product.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, new Parcelable[]{product});
        }
        return bundle;
    }

    public static void logAddToCart(final Context context, final Double price, final String currency, final String itemId) {
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_TO_CART,
            AnalyticsEvents.buildItemBundle(price, currency, itemId)
        );
    }
    public static void logClick(final Context context, final String buttonId) {
        AnalyticsEvents.logClickWithParams(
            context,
            buttonId,
            null
        );
    }

    public static void logClickWithParams(final Context context, final String buttonId, final Bundle params) {
        // The copy leaves the caller's bundle unchanged, and null simply means no extra
        // parameters; button_id is written after the copy, so it overwrites a button_id key in
        // params.
        final Bundle bundle = params == null ? new Bundle() : new Bundle(params);
        bundle.putString("button_id", buttonId);
        FirebaseAnalytics.getInstance(context).logEvent(
            "click",
            bundle
        );
    }

    public static void logPurchase(final Context context, final Double price, final String currency, final String itemId) {
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.PURCHASE,
            AnalyticsEvents.buildItemBundle(price, currency, itemId)
        );
    }

    public static void logViewItem(final Context context, final Double price, final String currency, final String itemId) {
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.VIEW_ITEM,
            AnalyticsEvents.buildItemBundle(price, currency, itemId)
        );
    }
    public static void logView(final Context context, final String viewName) {
        AnalyticsEvents.logViewWithParams(
            context,
            viewName,
            null
        );
    }
    public static void logViewWithParams(final Context context, final String viewName, final Bundle params) {
        // Same copy-then-write order as logClickWithParams, so view_name wins over a same-named
        // key in params.
        final Bundle bundle = params == null ? new Bundle() : new Bundle(params);
        bundle.putString("view_name", viewName);
        FirebaseAnalytics.getInstance(context).logEvent(
            "view",
            bundle
        );
    }

    public static String SHARE = "share";

    /** Names of the events logged straight through FirebaseAnalytics. */
    public abstract static class Event {
        public static String SHARE_CLICKED = "share_clicked";
    }
}
