package com.obnonex.www.obnonex;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.profile.LogoutManager;

/**
 * Signs the user out from the fragment that holds this listener.
 */
class LogoutClickListener implements View.OnClickListener {
    final Fragment fragment;

    LogoutClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LogoutManager.sendLogoutRequest(fragment.getContext());
    }
}
