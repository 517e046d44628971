/*
 * Keeps cookies in an in-memory java.net store and mirrors each add or remove into a private
 * SharedPreferences file, so that a new instance can rebuild them. The constructor replays every
 * saved entry into the memory store. add either rewrites or deletes the prefs entry, depending on
 * whether the cookie has expired. The get methods read memory only. Every public method is
 * synchronized on the instance, so a prefs write and the matching memory change are not
 * interleaved with another call.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A CookieStore that keeps its cookies in memory and in a prefs file, so a session cookie outlives the
 * process. Each cookie is saved under "uri|name" as "name=value; path=...; expires=...".
 */
public class PersistentCookieStore implements CookieStore {
    private static String prefsName = "com.obnonex.www.obnonex.cookies.prefs";

    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String uri = entry.getKey().substring(0, entry.getKey().lastIndexOf('|'));
            for (HttpCookie cookie : HttpCookie.parse("set-cookie:" + entry.getValue())) {
                store.add(URI.create(uri), cookie);
            }
        }
    }

    private static String key(URI uri, HttpCookie cookie) {
        // Only the scheme and host go into the key, so same-named cookies on different paths of
        // one host share one entry. A null uri gives "|name".
        return (uri == null ? "" : uri.getScheme() + "://" + uri.getHost()) + "|" + cookie.getName();
    }

    private static String expires(long maxAge) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Turns a max-age in seconds into an absolute GMT cookie date; 3600 gives a date one hour
        // after now, so the expiry counts from save time.
        return format.format(new Date(System.currentTimeMillis() + maxAge * 1000L));
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        if (cookie.hasExpired()) {
            prefs.edit().remove(key(uri, cookie)).apply();
        } else {
            prefs.edit().putString(key(uri, cookie), cookie.getName() + "=" + cookie.getValue()
                    + (cookie.getPath() == null ? "" : "; path=" + cookie.getPath())
                    + (cookie.getMaxAge() < 0 ? "" : "; expires=" + expires(cookie.getMaxAge()))).apply();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        prefs.edit().remove(key(uri, cookie)).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        prefs.edit().clear().apply();
        return store.removeAll();
    }
}
