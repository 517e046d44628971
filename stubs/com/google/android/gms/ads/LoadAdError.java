// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served on
// Maven Central. No ad is ever served here: every load reports "no fill" to the listener it is given.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The answer to every load here. */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }

    /** Reports "no fill" on the main thread, as the real SDK reports a failed load. */
    public static void postNoFill(NoFillReceiver receiver) {
        new Handler(Looper.getMainLooper()).post(() -> receiver.onNoFill(noFill()));
    }

    public interface NoFillReceiver {
        void onNoFill(LoadAdError error);
    }
}
