/*
 * Wraps OneSignal setup, the notification permission prompt and user tagging; every tagging call
 * first checks that the Remote Config country value is exactly "US" and otherwise does nothing.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.onesignal.Continue;
import com.onesignal.OneSignal;

public abstract class UserTracking {

    public abstract static class UserTagKeys {
        public static String lastPlayedKey = "last_played";
        public static String lastCompletedKey = "last_completed";
        public static String firstNameKey = "first_name";
    }

    public static void initialize(Context context) {
        OneSignal.initWithContext(context, "APP_ID_PLACEHOLDER");
    }

    public static boolean isUsUser() {
        // Constant-first equals keeps the check exact and case-sensitive, so "us" does not count.
        return "US".equals(FirebaseRemoteConfig.getInstance().getString("country"));
    }

    public static void requestTrackingPermission() {
        // The false argument turns off the fallback to the settings screen, and Continue.none()
        // ignores the outcome.
        OneSignal.getNotifications().requestPermission(false, Continue.none());
    }

    /**
     * Integer division truncates, e.g. 1999 ms gives 1 s; the tags store this count as a string.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static void trackLastPlayed() {
        if (isUsUser()) {
            OneSignal.getUser().addTag(UserTagKeys.lastPlayedKey, String.valueOf(currentTimeSeconds()));
        }
    }

    public static void trackLastCompleted() {
        if (isUsUser()) {
            OneSignal.getUser().addTag(UserTagKeys.lastCompletedKey, String.valueOf(currentTimeSeconds()));
        }
    }

    public static void trackFirstName(String firstName) {
        if (isUsUser()) {
            OneSignal.getUser().addTag(UserTagKeys.firstNameKey, firstName);
        }
    }

    public static void trackEmail(String email) {
        if (isUsUser()) {
            OneSignal.getUser().addEmail(email);
        }
    }
}
