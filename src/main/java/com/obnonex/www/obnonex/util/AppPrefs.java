/*
 * Keeps small pieces of app state in two private (mode 0) SharedPreferences files: a device file
 * for the deferred deep links, the playing track, the free-trial flag, the counters and the
 * first-use day, and a user file for preferred_upi and the rating flags. Every method opens its
 * file by name on each call, getters return a fixed default when a key is absent, and writes go
 * through apply(), which updates the in-memory copy at once and saves to disk in the background.
 * trackUsageDays links these parts: it stores the first-use day once, later turns the rating
 * prompt off through setShowRating, and logs an analytics event on chosen day counts.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

// Utilities for reading/writing app preferences
public abstract class AppPrefs {
    // key for Shared Prefs
    public static String showRatingKey = "SHOW_RATING";
    /**
     * Both rating keys are kept in the user file. The other keys in this class are kept in the
     * device file.
     */
    public static String isRatingGivenKey = "IS_RATING_GIVEN";
    /**
     * trackUsageDays writes this key only when it is absent, so the first stored day is never
     * overwritten there.
     */
    public static String firstUsedDateKey = "first_used_date";
    /**
     * The pattern keeps only the day, so a parsed first-use date falls at midnight and the elapsed
     * time in trackUsageDays is cut down to whole days.
     */
    public static String dateFormatPattern = "dd-MM-yyyy";
    /**
     * Holds an int count that is absent until the first increment; the getter reads an absent key
     * as 0.
     */
    public static String notificationPermissionDeniedKey =  "notification_permission_denied";
    /**
     * When this key is absent, getCurrentPlayingTrackId returns -1.
     */
    public static String currentPlayingTrackIdKey = "current_playing_track_id";

    // Days of use after which the rating prompt is turned off
    public static int maxUsageDays = 6;

    // Days since first use on which a usage event is logged
    public static ArrayList usageDayThresholds = new ArrayList() {
        {
            // Entries are Long (the L suffix) because trackUsageDays calls contains with a long
            // that autoboxes to Long; an Integer entry would never equal it and that day would log
            // nothing.
            add(1L);
            add(3L);
            add(7L);
            add(14L);
            add(28L);
        }
    };

    /**
     * Each deep-link key has a getter, a setter and a clear method on the device file; the getters
     * return null when the key is unset or cleared.
     */
    public static String facebookDeepLinkKey = "facebook_deferred_deep_link";
    public static String googleDeepLinkKey = "google_deferred_deep_link";
    public static String firebaseDeepLinkKey = "firebase_deferred_deep_link";

    public static String getFacebookDeepLink(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        return sharedPreferences.getString(facebookDeepLinkKey, null);
    }

    public static String getFirebaseDeepLink(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        return sharedPreferences.getString(firebaseDeepLinkKey, null);
    }

    public static String getGoogleDeepLink(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        return sharedPreferences.getString(googleDeepLinkKey, null);
    }

    /**
     * apply() only queues the disk write, so a getter called right after already sees the new
     * value even before it is saved.
     */
    public static void setFacebookDeepLink(Context context, String deepLink) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        sharedPreferences.edit().putString(facebookDeepLinkKey, deepLink).apply();
    }

    public static void setFirebaseDeepLink(Context context, String deepLink) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        sharedPreferences.edit().putString(firebaseDeepLinkKey, deepLink).apply();
    }

    public static void setGoogleDeepLink(Context context, String deepLink) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        sharedPreferences.edit().putString(googleDeepLinkKey, deepLink).apply();
    }
    
    /**
     * remove() deletes the key instead of storing null, so the getter falls back to its null
     * default afterward.
     */
    public static void clearFacebookDeepLink(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        sharedPreferences.edit().remove(facebookDeepLinkKey).apply();
    }

    public static void clearFirebaseDeepLink(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        sharedPreferences.edit().remove(firebaseDeepLinkKey).apply();
    }

    public static void clearGoogleDeepLink(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        sharedPreferences.edit().remove(googleDeepLinkKey).apply();
    }

    // current playing episode
    public static int getCurrentPlayingTrackId(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        return sharedPreferences.getInt(currentPlayingTrackIdKey, -1);
    }

    public static void setCurrentPlayingTrackId(Context context, int id) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        sharedPreferences.edit().putInt(currentPlayingTrackIdKey, id).apply();
    }

    /**
     * Defaults to false. The only writer, setFreeTrialActivated, always stores true, so nothing in
     * this class sets it back.
     */
    public static boolean isFreeTrialActivated(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        return sharedPreferences.getBoolean("free_trial_activated", false);
    }

    public static void setFreeTrialActivated(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("free_trial_activated", true);
        editor.apply();
    }

    /**
     * Unlike the free-trial flag this value lives in the user file; getPreferredUpi returns null
     * when it was never set.
     */
    public static void setPreferredUpi(Context context, String upi) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("preferred_upi", upi);
        editor.apply();
    }

    public static String getPreferredUpi(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0);
        return sharedPreferences.getString("preferred_upi", null);
    }

    public static void setRatingGiven(Context context, boolean isRatingGiven) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(isRatingGivenKey, isRatingGiven);
        editor.apply();
    }

    public static boolean isRatingGiven(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0);
        return sharedPreferences.getBoolean(isRatingGivenKey, false);
    }

    public static void setShowRating(Context context, boolean showRating) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(showRatingKey, showRating);
        editor.apply();
    }

    /**
     * Returns false both when the key is missing and when it is stored as false.
     */
    public static boolean isShowRating(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0);
        return sharedPreferences.getBoolean(showRatingKey, false);
    }

    /**
     * Checks only whether the key exists, which tells "never set" apart from "set to false" where
     * isShowRating cannot.
     */
    public static boolean hasShowRating(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0);
        return sharedPreferences.contains(showRatingKey);
    }

    // Denied notification permission count
    public static int getNotificationPermissionDenied(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        return sharedPreferences.getInt(notificationPermissionDeniedKey, 0);
    }

    // Remove notification permission denied preference
    public static void clearNotificationPermissionDenied(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        sharedPreferences.edit().remove(notificationPermissionDeniedKey).apply();
    }

    // Increment the denied notification permission count
    public static int incrementNotificationPermissionDenied(Context context) {
        // Reads the current count and stores and returns count+1, so the first call after a clear
        // or on a fresh install returns 1.
        int count = AppPrefs.getNotificationPermissionDenied(context);
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        sharedPreferences.edit().putInt(notificationPermissionDeniedKey, count+1).apply();
        return count+1;
    }

    // App launched count
    public static void incrementAppLaunchCount(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        // Starts from 0 when the key is absent; unlike the permission counter this returns
        // nothing.
        int count = sharedPreferences.getInt("app_launch_count", 0);
        sharedPreferences.edit().putInt("app_launch_count", count+1).apply();
    }

    public static void clearAppLaunchCount(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        sharedPreferences.edit().remove("app_launch_count").apply();
    }

    // usage days
    public static void trackUsageDays(Context context) {
        // currentDate keeps its time of day, while the stored first-use date is day-only.
        Date currentDate = Calendar.getInstance().getTime();
        DateFormat df = new SimpleDateFormat(dateFormatPattern, Locale.US);
        String newDateString = df.format(currentDate);

        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.device.prefs", 0);
        String firstUsedDate = sharedPreferences.getString(AppPrefs.firstUsedDateKey, null);
        // The first call only stores today's day string; it neither logs an event nor changes the
        // rating flag.
        if (firstUsedDate == null) {
            // first time use
            sharedPreferences.edit().putString(AppPrefs.firstUsedDateKey, newDateString).apply();
            return;
        }

        try {
            Date firstDate = df.parse(firstUsedDate);
            // Example: the stored day parses to midnight, so a call at 10:00 three days later
            // gives 3 days and 10 hours, which toDays cuts to 3; 3 is in the thresholds, so
            // D3_usage is logged.
            long usageDays = TimeUnit.MILLISECONDS.toDays(
                    currentDate.getTime() - firstDate.getTime());
            // The test is strictly greater, so the prompt is turned off from day 7 on, and again
            // on each later call.
            if (usageDays > maxUsageDays) {
                setShowRating(context, false);
            }
            // Days that are not in the list, such as 2 or 5, return here without logging.
            if (!usageDayThresholds.contains(usageDays)) {
                return;
            }
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Locale.ENGLISH keeps ASCII digits in the event name, for example D14_usage for 14
            // days.
            String eventName = String.format(Locale.ENGLISH,"D%d_usage", usageDays);
            firebaseAnalytics.logEvent(eventName, null);
        } catch (ParseException e) {
            // A stored day that fails to parse is only logged at debug level; it is not rewritten,
            // so later calls hit the same exception.
            Log.d(AppPrefs.class.getSimpleName(), e.toString());
        }
    }
}
