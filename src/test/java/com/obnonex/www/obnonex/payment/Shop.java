package com.obnonex.www.obnonex.payment;

import android.content.Context;

import app.profile.FollowTest;

import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.Store;

/** Test set-up for the payment tests: a signed-in user on the backend stand-in. */
final class Shop {
    final Context context = RuntimeEnvironment.getApplication();
    final BackendServer backend;
    final Store.User user;

    Shop(String name) throws Exception {
        backend = BackendServer.start();
        user = FollowTest.signIn(context, backend, backend.store.userFor("google:" + name + "@example.com", name, "Tester"));
    }
}
