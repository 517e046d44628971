package com.obnonex.www.obnonex.util;

import android.content.Context;

import app.profile.CurrentUserSync;

/** Brings the signed-in user's saved profile up to date from the backend. */
public abstract class SessionHelper extends CurrentUserSync {

    public static void update(Context context) {
        fetchCurrentUser(context);
    }
}
