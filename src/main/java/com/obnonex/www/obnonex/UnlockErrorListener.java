/*
 * Receives Lottie load failures for the unlock animation and records each one as a non-fatal
 * exception in Crashlytics, after casting the result to Throwable.
 */
package com.obnonex.www.obnonex;

import com.airbnb.lottie.LottieListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

class UnlockErrorListener implements LottieListener {
    final UnlockCoinFragment fragment;

    UnlockErrorListener(UnlockCoinFragment fragment) {
        this.fragment = fragment;
    }

    public void reportError(Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    @Override
    public void onResult(Object v) {
        reportError((Throwable) v);
    }
}
