/*
 * Handles the server's answer to a remove-channel request from RemoveChannelFragment. On success
 * it deletes the channel's stored row on the database executor; on error it shows a toast. Both
 * paths dismiss the fragment.
 */
package com.obnonex.www.obnonex;

import android.widget.Toast;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import app.profile.UserProfileApi;

class RemoveChannelCallback implements UserProfileApi.UserProfileCallback {
    final RemoveChannelFragment fragment;

    RemoveChannelCallback(RemoveChannelFragment fragment) {
        this.fragment = fragment;
    }

    private void removeLocally() {
        ObnonexDatabase.getInstance(fragment.context)
                .getTrackDao2()
                .deleteByKey(fragment.channelId);
    }

    @Override
    public void onSuccess() {
        // The delete is queued to the database executor, and the dismissal does not wait for it.
        ObnonexDatabase.getDatabaseExecutor().execute(() -> removeLocally());
        fragment.dismiss();
    }

    @Override
    public void onError() {
        Toast.makeText(
                fragment.context, R.string.banner_remove_error,
                Toast.LENGTH_SHORT
        ).show();
        fragment.dismiss();
    }
}
