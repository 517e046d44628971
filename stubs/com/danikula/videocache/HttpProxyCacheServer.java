/*
 * Stand-in for AndroidVideoCache (com.danikula:videocache, HttpProxyCacheServer), which is not
 * served here. Only what the app calls: Builder(context).maxCacheFilesCount(n).build() and
 * getProxyUrl(url). There is no local proxy: getProxyUrl hands back the url itself, so the video
 * streams straight from its source.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    private final int maxCacheFilesCount;

    private HttpProxyCacheServer(int maxCacheFilesCount) {
        this.maxCacheFilesCount = maxCacheFilesCount;
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public static final class Builder {
        private int maxCacheFilesCount;

        public Builder(Context context) {
        }

        public Builder maxCacheFilesCount(int count) {
            this.maxCacheFilesCount = count;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(maxCacheFilesCount);
        }
    }
}
