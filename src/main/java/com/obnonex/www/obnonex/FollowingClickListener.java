/*
 * Asks for confirmation before unfollowing the profile's user. FollowManager is called only on the
 * positive button, with UserFragment's shared followCallback, which then updates the stored state.
 */
package com.obnonex.www.obnonex;

import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.profile.FollowManager;

/**
 * Following button of UserFragment's header: unfollows after the user confirms.
 */
class FollowingClickListener implements View.OnClickListener {
    final UserFragment.ProfileAdapter adapter;
    /**
     * The name is inserted into the unfollow prompt, and the prompt is parsed as HTML.
     */
    final String userFullName;

    FollowingClickListener(UserFragment.ProfileAdapter adapter, String userFullName) {
        this.adapter = adapter;
        this.userFullName = userFullName;
    }

    @Override
    public void onClick(View v) {
        UserFragment fragment = adapter.fragment();
        // Built on the fragment's activity with the app's alert dialog theme; the negative button
        // only dismisses the dialog.
        new AlertDialog.Builder(fragment.getActivity(), R.style.AlertDialogTheme)
                .setMessage(Html.fromHtml(fragment.getString(R.string.unfollow_prompt, userFullName)))
                .setNegativeButton(R.string.no_action, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.yes_action, (dialog, which) ->
                        FollowManager.unfollowUser(fragment.getContext(), fragment.userId, fragment.followCallback))
                .create()
                .show();
    }
}
