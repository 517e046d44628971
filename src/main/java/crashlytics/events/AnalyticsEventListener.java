/*
 * Callback for receiving an analytics event by name, with its parameters in a Bundle.
 */
package crashlytics.events;

import android.os.Bundle;

public interface AnalyticsEventListener {
    void logEvent(String name, Bundle params);
}
