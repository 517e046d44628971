/*
 * Holds the app's single Volley request queue. Its constructor also installs a process-wide
 * CookieManager backed by PersistentCookieStore that accepts all cookies. It routes every request
 * URL through rewriteUrl via the HurlStack.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class NetworkClient {
    RequestQueue requestQueue;
    private static NetworkClient instance;

    private NetworkClient(Context context) {
        CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL));
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(NetworkClient::rewriteUrl));
    }

    public static synchronized NetworkClient getInstance(Context context) {
        if(instance == null) {
            instance = new NetworkClient(context);
        }
        return instance;
    }

    public void enqueueRequest(Request request) {
        requestQueue.add(request);
    }

    public void enqueueObject(Object object) {
        // Despite its name, cancels every queued request tagged with the given object.
        requestQueue.cancelAll(object);
    }

    /**
     * With the system property "obnonex.api" set (e.g. "http://127.0.0.1:8080"), the scheme and host
     * of the URL are replaced by it; without it the URL stays as written.
     */
    public static String rewriteUrl(String url) {
        String api = System.getProperty("obnonex.api");
        if (api == null || api.isEmpty() || url == null) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return api + (path < 0 ? "" : url.substring(path));
    }
}
