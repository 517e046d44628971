package com.obnonex.www.obnonex.util;

import a2.n_2;
import a2.o_2;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * A process-wide singleton: the first caller's context builds it, and later contexts are ignored.
 */
public class NetworkQueue {
    private static NetworkQueue instance;
    private o_2 requestQueue;

    public static synchronized NetworkQueue getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkQueue(context);
        }
        return instance;
    }

    private NetworkQueue(Context context) {
        // Keep cookies in a persistent cookie store and accept all of them
        CookieManager cookieManager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL);
        // This sets the JVM-wide default, so every HttpURLConnection in the process shares these
        // cookies, not only this queue.
        CookieHandler.setDefault(cookieManager);
        // Uses the application context so the queue does not hold on to an activity.
        requestQueue = b2.n_2.a(context.getApplicationContext());
    }

    public void add(n_2 req) {
        requestQueue.a(req);
    }

    public void cancelAll(Object tag) {
        requestQueue.c(tag);
    }
}
