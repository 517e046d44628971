/*
 * Follows the profile's user right away when signed in. Otherwise it opens AuthDialogFragment with
 * the user id and a prompt title as arguments, targeted at UserFragment so the sign-in result
 * comes back to it.
 */
package com.obnonex.www.obnonex;

import android.os.Bundle;
import android.view.View;

import app.profile.UserProfile;

import com.obnonex.www.obnonex.util.TrackActions;

/**
 * Follow button of UserFragment's header. Signed out, the sign-in dialog opens with R.id.follow as
 * its request code, and onActivityResult follows once signed in.
 */
class FollowClickListener implements View.OnClickListener {
    final UserFragment.ProfileAdapter adapter;

    FollowClickListener(UserFragment.ProfileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The fragment is looked up through the adapter on each click rather than stored here.
        UserFragment fragment = adapter.fragment();
        if (UserProfile.isLoggedIn(fragment.getContext())) {
            TrackActions.follow(fragment.getContext(), fragment.userId, fragment.followCallback);
        } else {
            AuthDialogFragment dialogFragment = new AuthDialogFragment();
            Bundle args = new Bundle();
            args.putLong("user_id", fragment.userId);
            args.putString("title", fragment.getString(R.string.follow_signin_prompt));
            dialogFragment.setArguments(args);
            dialogFragment.setTargetFragment(fragment, R.id.follow);
            // The dialog is shown in the fragment's parent fragment manager under the AUTH_TAG
            // tag.
            dialogFragment.show(fragment.getParentFragmentManager(), "AUTH_TAG");
        }
    }
}
