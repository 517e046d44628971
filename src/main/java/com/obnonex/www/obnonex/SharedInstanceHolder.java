package com.obnonex.www.obnonex;

import android.content.Context;

public abstract class SharedInstanceHolder {
    private static K2.f_2 instance;
    /**
     * Built once from the application context, so no Activity is held. Synchronized so concurrent
     * first calls create only one instance.
     */
    public static synchronized K2.f_2 getInstance(Context context) {
        if (instance == null) {
            instance = new K2.f_2.b_2(context.getApplicationContext())
                    .c(20)
                    .a();
        }
        return instance;
    }
}
