package com.obnonex.www.obnonex.util;

import app.profile.UserProfile;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.R;

public abstract class FirebaseHelper {
    /**
     * Builds a link that wraps linkUrl, with Android and iOS parameters, then requests a short
     * form of it. The outcome is delivered only through listener.
     */
    public static void createShortLink (
        final String linkUrl,
        final OnCompleteListener listener
    ) {
        final Uri link = Uri.parse(linkUrl);

        final a6.a_2 shortDynamicLink = a6.b_2.c().a()
            .f(link)
            .d("https://links.example")
            .c(
                new a6.a_2.b_2.a_3().a()
            )
            .e(
                new a6.a_2.d_2.a_3(
                    "com.example.ios.app"
                ).a()
            )
            .a();

        a6.b_2.c().a().g(
            shortDynamicLink.a()
        ).b(
            2
        ).addOnCompleteListener(
            listener
        );
    }

    /**
     * Ties analytics and crash reports to the saved user id and records the device id as a user
     * property. UserTracking is initialized only if the remote-config task succeeds and isUsUser()
     * is true. Otherwise nothing else happens.
     */
    public static void setupAnalytics (final Context context) {
        // The id is converted with String.valueOf, so an unset saved id is sent as its string form
        // rather than being skipped.
        FirebaseAnalytics
            .getInstance(context)
            .setUserId(String.valueOf(UserProfile.getSavedUserId(context)));
        FirebaseCrashlytics.getInstance().g(String.valueOf(UserProfile.getSavedUserId(context)));
        FirebaseAnalytics.getInstance(context).setUserProperty(
            "device_id",
            Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
        );
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.v(R.xml.remote_config_defaults);

        remoteConfig.h().addOnCompleteListener(
                new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful() &&
                            UserTracking.isUsUser()) {
                            UserTracking.initialize(context);
                        }
                    }
                }
        );
    }

    public static boolean isCoinsEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("is_coins_enabled");
    }

    /**
     * Wrapping the message in a Throwable records it as a non-fatal event, with the stack trace of
     * this call.
     */
    public static void logNonFatal (final String message) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable(message));
    }
}
