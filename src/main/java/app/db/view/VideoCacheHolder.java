package app.db.view;

import Y.p_2;

import Z.r_2;

import android.content.Context;

import java.io.File;

public class VideoCacheHolder {
    private final Z.c_2.c_3 cache;
    public static VideoCacheHolder instance;

    private VideoCacheHolder(Context context) {
        cache = new Z.c_2.c_3()
                .d(createCache(context))
                .f(new p_2.a_2(context));
    }

    private r_2 createCache(Context context) {
        // Videos are cached under the app's external "shorts" files directory.
        File cacheDir = new File(String.valueOf(context.getExternalFilesDir("shorts")));
        return new r_2(cacheDir, new Z.p_2(), new X.c_2(context));
    }

    /**
     * The first caller's context builds the instance; later calls return it and ignore their
     * context.
     */
    public static VideoCacheHolder getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new VideoCacheHolder(context);
        return instance;
    }

    public Z.c_2.c_3 getCache() {
        return cache;
    }
}
