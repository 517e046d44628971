/*
 * Stand-in for the Facebook SDK's CallbackManager (Facebook login needs Facebook's servers): holds
 * the login callback that LoginManager answers.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public FacebookCallback callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** The stand-in answers logins directly, so no activity result is ever its own. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
