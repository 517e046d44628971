/*
 * Stand-in for the Facebook SDK's LoginManager (Facebook login needs Facebook's servers). A login
 * signs in the stand-in account at once: the registered callback gets, on the main thread, a token
 * "fb-token:<account>" that the backend stand-in accepts. Tests may set account or cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

import java.util.Collection;
import java.util.Collections;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static String account = "facebook.user";
    public static boolean cancel = false;

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, com.facebook.FacebookCallback<LoginResult> callback) {
        callbackManager.callback = callback;
        this.callbackManager = callbackManager;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        answer();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        answer();
    }

    public void logOut() {
    }

    @SuppressWarnings("unchecked")
    private void answer() {
        CallbackManager manager = callbackManager;
        if (manager == null || manager.callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cancel) {
                manager.callback.onCancel();
            } else {
                manager.callback.onSuccess(new LoginResult(
                        new AccessToken("fb-token:" + account, Collections.emptySet())));
            }
        });
    }
}
