package com.obnonex.www.obnonex.payment;

import android.content.Context;

import app.profile.UserProfile;

import com.obnonex.www.obnonex.util.NetworkClient;
import com.obnonex.www.obnonex.util.NetworkQueue;

import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;

import standin.AccountRoutes;
import standin.BackendServer;
import standin.Store;

/** Test set-up for the payment tests: a signed-in user on the backend stand-in. */
final class Shop {
    final Context context = RuntimeEnvironment.getApplication();
    final BackendServer backend;
    final Store.User user;

    Shop(String name) throws Exception {
        backend = BackendServer.start();
        user = backend.store.userFor("google:" + name + "@example.com", name, "Tester");
        NetworkClient.getInstance(context);
        NetworkQueue.getInstance(context);
        HttpCookie cookie = new HttpCookie(AccountRoutes.SESSION_COOKIE, backend.store.openSession(user));
        cookie.setPath("/");
        cookie.setVersion(0);
        // The cookie store outlives a test class: only this user's session may be in it.
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().add(URI.create(backend.url() + "/"), cookie);
        UserProfile.saveUser(context, user.id, "", name, "Tester", "", "");
    }
}
