/*
 * Exposes one shared, non-final static string naming a preferences store.
 */
package com.obnonex.www.obnonex.util;

public abstract class DeepLinkPrefs {
    public static String prefsName = "google.analytics.deferred.deeplink.prefs";
}
