/*
 * Sign-in callback that hands a successful server response to LoginActivity.openMainScreen and
 * does nothing on failure.
 */
package com.obnonex.www.obnonex;

import app.profile.SignInHelper;

import org.json.JSONObject;

class LoginCallback implements SignInHelper.SignInCallback {
    final LoginActivity loginActivity;
    LoginCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }
    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess(JSONObject response) {
        loginActivity.openMainScreen(response);
    }
}
