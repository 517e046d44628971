/* Stand-in for OneSignal's Continue helper (see OneSignal): a continuation that does nothing. */
package com.onesignal;

public final class Continue {
    private Continue() {
    }

    public static Object none() {
        return null;
    }
}
