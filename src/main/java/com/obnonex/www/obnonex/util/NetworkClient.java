package com.obnonex.www.obnonex.util;

import android.content.Context;

import g2.n_2;
import g2.o_2;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class NetworkClient {
    private o_2 requestQueue;
    private static NetworkClient instance;

    /**
     * Replaces the process-wide default CookieHandler with one backed by PersistentCookieStore
     * that accepts all cookies. The request queue is built from the application context.
     */
    private NetworkClient(Context context) {
        CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL));
        requestQueue = h2.o_2.a(context.getApplicationContext());
    }

    /**
     * Synchronized so that only one instance is ever created, which also means the cookie handler
     * is replaced only once.
     */
    public static synchronized NetworkClient getInstance(Context context) {
        if(instance == null) {
            instance = new NetworkClient(context);
        }
        return instance;
    }

    public void enqueueRequest(n_2 request) {
        requestQueue.a(request);
    }

    public void enqueueObject(Object object) {
        requestQueue.d(object);
    }
}
