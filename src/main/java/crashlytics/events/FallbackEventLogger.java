/*
 * Implements a_2 without recording anything: each event is dropped, and only a skip message is
 * passed to g_2.f().b.
 */
package crashlytics.events;

import M5.g_2;

import N5.a_2;

import android.os.Bundle;

public class FallbackEventLogger implements a_2 {
    @Override
    public void a(String name, Bundle params) {
        g_2.f().b("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
