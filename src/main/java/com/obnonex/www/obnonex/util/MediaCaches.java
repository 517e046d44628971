package com.obnonex.www.obnonex.util;

import X.c_2;

import Z.p_2;
import Z.r_2;

import android.content.Context;

import java.io.File;

public abstract class MediaCaches {
    private static r_2 mediaCache;

    /**
     * Creates one shared cache on first use, in a "media" folder under the app cache directory.
     * This is not synchronized, so first use should happen on one thread.
     */
    public static r_2 getMediaCache(Context context) {
        if(mediaCache == null) {
            File cacheDirectory = new File(context.getCacheDir(), "media");
            final c_2 cacheDatabase = new c_2(context);
            mediaCache = new r_2(cacheDirectory, new p_2(), cacheDatabase);
        }
        return mediaCache;
    }
}
