package com.obnonex.www.obnonex;

import app.profile.SignInHelper;

import org.json.JSONObject;

/**
 * Server sign-in result of AuthDialogFragment: success hands the result back and closes the
 * dialog; failure leaves it open.
 */
class LoginResultCallback implements SignInHelper.SignInCallback {
    final AuthDialogFragment fragment;

    LoginResultCallback(AuthDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(JSONObject response) {
        fragment.onLoginSuccess();
    }

    @Override
    public void onFailure() {
    }
}
