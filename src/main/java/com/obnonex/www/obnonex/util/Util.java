package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.graphics.Bitmap;

import app.profile.UserProfile;

/**
 * Small helpers of the recording screens.
 */
public class Util {

    // The signed-in user's id, 0 or less when nobody is signed in
    public static long getSignedInUserId(Context context) {
        return UserProfile.getSavedUserId(context);
    }

    // Box blur of the given radius over a copy of the bitmap, used behind the music picture; none
    // while the image target is cleared (Glide hands null then)
    public static Bitmap fastBlur(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    for (int k = -radius; k <= radius; k++) {
                        int xx = pass == 0 ? x + k : x;
                        int yy = pass == 0 ? y : y + k;
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
                            continue;
                        }
                        int p = pix[yy * w + xx];
                        a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                        n++;
                    }
                    out[y * w + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
                }
            }
            int[] t = pix; pix = out; out = t;
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Stores the signed-in user's id where the rest of the app reads it (UserSignIn)
    public static void addUserIdentity(Context context, long userId) {
        context.getSharedPreferences(UserProfile.prefsName, Context.MODE_PRIVATE).edit()
                .putLong(UserProfile.idKey, userId).apply();
    }

    // Forgets the signed-in user (UserLogout)
    public static void clearUserIdentity(Context context) {
        UserProfile.logout(context);
    }
}
