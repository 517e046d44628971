// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served on
// Maven Central. Events and user properties go to the Android log only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Events, user properties and the user id only go to the Android log here, while real Firebase
 * Analytics queues and uploads them.
 */
public final class FirebaseAnalytics {

    public static final class Event {
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String PURCHASE = "purchase";
        public static final String VIEW_ITEM = "view_item";

        private Event() {}
    }

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String EXTEND_SESSION = "extend_session";
        public static final String ITEMS = "items";
        public static final String ITEM_ID = "item_id";
        public static final String PRICE = "price";
        public static final String SCREEN_NAME = "screen_name";
        public static final String VALUE = "value";

        private Param() {}
    }

    private static FirebaseAnalytics instance;

    private static final String TAG = "Analytics";

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Log.d(TAG, "event " + name + " " + params);
    }

    public synchronized void setUserProperty(String name, String value) {
        Log.d(TAG, "user property " + name + "=" + value);
    }

    public synchronized void setUserId(String id) {
        Log.d(TAG, "user id " + id);
    }
}
