/*
 * Keeps a session id in private shared preferences: createSession stores a fresh random UUID,
 * replacing any earlier one, and getSessionId reads it back.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public abstract class SessionStore {
    private static String storePref = "com.obnonex.www.obnonex.device.prefs";
    public static String sessionKey = "session_id";

    public static void createSession(Context context) {
        SharedPreferences pref = context.getSharedPreferences(storePref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(sessionKey, UUID.randomUUID().toString());
        // apply persists in the background, but getSessionId already sees the new value.
        editor.apply();
    }

    public static String getSessionId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(storePref, Context.MODE_PRIVATE);
        // Returns null until createSession has run.
        return pref.getString(sessionKey, null);
    }
}
