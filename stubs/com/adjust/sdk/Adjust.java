// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android), which is not served on Maven Central
// at the versions tried. There is no attribution server: events and the push token go to the
// Android log only.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public final class Adjust {

    private static final String TAG = "Adjust";

    private Adjust() {}

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "event " + event);
    }

    public static void setPushToken(String token, Context context) {
        Log.d(TAG, "push token " + token);
    }
}
