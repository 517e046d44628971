/*
 * Implements a_2 by passing each event name and Bundle to the wrapped object's a method, with the
 * fixed first argument "clx".
 */
package crashlytics.events;

import N5.a_2;

import android.os.Bundle;

public class CrashlyticsEventForwarder implements a_2 {
    private final H5.a_2 analytics;

    public CrashlyticsEventForwarder(H5.a_2 analytics) {
        this.analytics = analytics;
    }

    @Override
    public void a(String eventName, Bundle eventData) {
        this.analytics.a("clx", eventName, eventData);
    }
}
