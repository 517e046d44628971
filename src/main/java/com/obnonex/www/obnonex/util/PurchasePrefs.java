/*
 * Stores string values under keys chosen by the caller in a private purchase preferences file. A
 * missing key reads as an empty string, so an unset value cannot be told apart from an empty one.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PurchasePrefs {
    public static void setPurchaseValue(Context context, String key, String value) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.PURCHASE.prefs", 0);
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static String getPurchaseValue(Context context, String key) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.PURCHASE.prefs", 0);
        return sharedPreferences.getString(key, "");
    }
}
