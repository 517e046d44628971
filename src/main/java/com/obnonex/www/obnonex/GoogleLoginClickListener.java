package com.obnonex.www.obnonex;

import android.view.View;

/**
 * Starts Google sign-in from AuthDialogFragment; the result comes back under request code 10.
 */
class GoogleLoginClickListener implements View.OnClickListener {
    final AuthDialogFragment fragment;

    GoogleLoginClickListener(AuthDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivityForResult(fragment.googleSignInClient.getSignInIntent(), 10);
    }
}
