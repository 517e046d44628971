package com.obnonex.www.obnonex.analytics;

import android.content.Context;

import app.analytics.AppEventLogger;

import java.util.Map;

/**
 * The app-event logger under the names the screens call it by: every method sends one app event
 * (type, event and its properties) through AppEventLogger.
 */
public abstract class AnalyticsTracker extends AppEventLogger {

    public static void logEvent(Context context, int type, int event, Map value) {
        sendAppEvent(context, type, event, value);
    }

    public static void trackEvent(Context context, int type, int event, Map value) {
        sendAppEvent(context, type, event, value);
    }

    public static void track(Context context, int type, int event, Map value) {
        sendAppEvent(context, type, event, value);
    }

    public static void trackButton(Context context, String button) {
        sendButtonEvent(context, button);
    }
}
