package com.obnonex.www.obnonex.util;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * A process-wide singleton: the first caller's context builds it, and later contexts are ignored.
 */
public class NetworkQueue {
    private static NetworkQueue instance;
    private RequestQueue requestQueue;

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
        // The one request queue of the app, built by NetworkClient from the application context.
        requestQueue = NetworkClient.getInstance(context).requestQueue;
    }

    public void add(Request req) {
        requestQueue.add(req);
    }

    public void cancelAll(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
