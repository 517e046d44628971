/*
 * Keeps one process-wide Media3 CacheDataSource.Factory. Its reads go to a SimpleCache in the
 * app's external shorts folder and fall back to a DefaultDataSource on a miss. NoOpCacheEvictor
 * means stored data is never removed for size.
 */
package app.db.view;

import androidx.media3.datasource.DefaultDataSource;

import androidx.media3.datasource.cache.SimpleCache;

import android.content.Context;

import java.io.File;

public class VideoCacheHolder {
    private final androidx.media3.datasource.cache.CacheDataSource.Factory cache;
    public static VideoCacheHolder instance;

    private VideoCacheHolder(Context context) {
        cache = new androidx.media3.datasource.cache.CacheDataSource.Factory()
                .setCache(createCache(context))
                .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(context));
    }

    /**
     * Only one SimpleCache may use a folder at a time, which is why it is created just once,
     * inside the singleton.
     */
    private SimpleCache createCache(Context context) {
        File cacheDir = new File(String.valueOf(context.getExternalFilesDir("shorts")));
        return new SimpleCache(cacheDir, new androidx.media3.datasource.cache.NoOpCacheEvictor(), new androidx.media3.database.StandaloneDatabaseProvider(context));
    }

    /**
     * Returns the first holder ever built; the context passed on later calls is ignored.
     */
    public static VideoCacheHolder getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new VideoCacheHolder(context);
        return instance;
    }

    public androidx.media3.datasource.cache.CacheDataSource.Factory getCache() {
        return cache;
    }
}
