package com.obnonex.www.obnonex.payment;

import android.content.Context;

import app.profile.UserProfile;

import com.obnonex.www.obnonex.Wait;
import com.obnonex.www.obnonex.util.NetworkClient;
import com.obnonex.www.obnonex.util.NetworkQueue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.function.BooleanSupplier;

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

    /** Runs the main looper until done holds; fails after 30 s. */
    static void waitFor(BooleanSupplier done) {
        Wait.until("the condition", done);
    }

    /** Lets answers already on their way arrive (about 0.3 s). */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
