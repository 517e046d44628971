/*
 * Lazily builds one process-wide HttpProxyCacheServer that keeps at most 20 cached files.
 */
package com.obnonex.www.obnonex;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public abstract class SharedInstanceHolder {
    private static HttpProxyCacheServer instance;
    public static synchronized HttpProxyCacheServer getInstance(Context context) {
        // Synchronized so that concurrent first calls build only one server. The application
        // context is used so no activity is held.
        if (instance == null) {
            instance = new HttpProxyCacheServer.Builder(context.getApplicationContext())
                    .maxCacheFilesCount(20)
                    .build();
        }
        return instance;
    }
}
