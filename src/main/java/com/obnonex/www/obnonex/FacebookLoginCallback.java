/*
 * Turns a successful Facebook login into a server sign-in. The access token is wrapped in a JSON
 * body, SignInHelper sends it, and a LoginResultCallback on the same fragment finishes the flow.
 * Cancel does nothing at all, and error only logs a warning.
 */
package com.obnonex.www.obnonex;

import android.util.Log;

import app.profile.SignInHelper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook login result of AuthDialogFragment: the access token goes to the server sign-in.
 * A cancelled or failed login leaves the dialog open.
 */
class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    /**
     * The dialog that supplies the context for sign-in and that LoginResultCallback closes on
     * success.
     */
    final AuthDialogFragment fragment;

    FacebookLoginCallback(AuthDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        JSONObject params = new JSONObject();
        try {
            params.put("fb_access_token", loginResult.getAccessToken().getToken());
        } catch (JSONException e) {
            // A JSONException is only logged, and sign-in still goes ahead with whatever params
            // holds.
            Log.e(AuthDialogFragment.class.getName(), e.toString());
        }
        // The fragment's context is read when the login result arrives, not when the callback is
        // built.
        SignInHelper.signIn(fragment.getContext(), params, new LoginResultCallback(fragment));
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
        Log.w(AuthDialogFragment.class.getName(), "Failed Facebook Sign-in");
    }
}
