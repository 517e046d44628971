/*
 * Lazily creates one process-wide SimpleCache in the app cache's media folder with a no-op
 * evictor, so the cache grows without a size limit.
 */
package com.obnonex.www.obnonex.util;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import android.content.Context;

import java.io.File;

public abstract class MediaCaches {
    private static SimpleCache mediaCache;

    public static SimpleCache getMediaCache(Context context) {
        // A single instance matters: media3 refuses a second SimpleCache on a folder already in
        // use.
        if(mediaCache == null) {
            File cacheDirectory = new File(context.getCacheDir(), "media");
            final StandaloneDatabaseProvider cacheDatabase = new StandaloneDatabaseProvider(context);
            mediaCache = new SimpleCache(cacheDirectory, new NoOpCacheEvictor(), cacheDatabase);
        }
        return mediaCache;
    }
}
