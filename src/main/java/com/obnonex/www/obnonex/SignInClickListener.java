package com.obnonex.www.obnonex;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Opens the sign-in screen from the fragment that holds this listener.
 */
class SignInClickListener implements View.OnClickListener {
    final Fragment fragment;

    SignInClickListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getContext(), LoginActivity.class));
    }
}
