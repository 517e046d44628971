/*
 * Wraps Firebase set-up and lookups: shortening Dynamic Links, tagging Analytics and Crashlytics
 * with the saved user id and device id, loading Remote Config, reading a flag and recording
 * non-fatal errors. setupAnalytics sets Remote Config defaults before fetching and consults
 * UserTracking only after a successful fetch-and-activate.
 */
package com.obnonex.www.obnonex.util;

import app.profile.UserProfile;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.R;

public abstract class FirebaseHelper {
    public static void createShortLink (
        final String linkUrl,
        final OnCompleteListener listener
    ) {
        final Uri link = Uri.parse(linkUrl);

        // Two steps: a long link is built locally from the target URL with Android and iOS
        // parameters, then its URI is sent to the Dynamic Links service to be shortened, with the
        // result reaching the listener asynchronously as a Task.
        final DynamicLink shortDynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(link)
            .setDomainUriPrefix("https://links.example")
            .setAndroidParameters(
                new DynamicLink.AndroidParameters.Builder().build()
            )
            .setIosParameters(
                new DynamicLink.IosParameters.Builder(
                    "com.example.ios.app"
                ).build()
            )
            .buildDynamicLink();

        FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(
            shortDynamicLink.getUri()
        ).buildShortDynamicLink(
            2
        ).addOnCompleteListener(
            listener
        );
    }

    public static void setupAnalytics (final Context context) {
        FirebaseAnalytics
            .getInstance(context)
            .setUserId(String.valueOf(UserProfile.getSavedUserId(context)));
        FirebaseCrashlytics.getInstance().setUserId(String.valueOf(UserProfile.getSavedUserId(context)));
        FirebaseAnalytics.getInstance(context).setUserProperty(
            "device_id",
            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
        );
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults are set before the fetch so getters fall back to in-app values when nothing has
        // been fetched.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        remoteConfig.fetchAndActivate().addOnCompleteListener(
                new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        // UserTracking starts only when the fetch succeeds and the user counts as
                        // a US user; on failure nothing more happens.
                        if (task.isSuccessful() &&
                            UserTracking.isUsUser()) {
                            UserTracking.initialize(context);
                        }
                    }
                }
        );
    }

    public static boolean isCoinsEnabled() {
        // Remote Config returns false when neither a fetched value nor a default exists for the
        // key.
        return FirebaseRemoteConfig.getInstance().getBoolean("is_coins_enabled");
    }

    public static void logNonFatal (final String message) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable(message));
    }
}
