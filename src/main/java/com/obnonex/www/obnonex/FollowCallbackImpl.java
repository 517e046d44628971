/*
 * Applies follow results to the local user data so that observers of the user URI reload.
 * onFollowed writes the new state and a follower-count change off the main thread, then notifies.
 * onStateChanged writes only the following flag through the content resolver. onError only shows a
 * toast.
 */
package com.obnonex.www.obnonex;

import android.content.ContentValues;
import android.content.Context;
import android.widget.Toast;

import app.profile.FollowManager;

import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

/**
 * Follow results of UserFragment: the user row takes the new state and follower count, and the
 * profile loader, watching the user URI, rebinds the header.
 */
class FollowCallbackImpl implements FollowManager.FollowCallback {
    final UserFragment fragment;
    final Context context;

    FollowCallbackImpl(UserFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onFollowed(long userId, int status) {
        // Status 1 counts as a follow and adds one follower, and any other status removes one; for
        // example, status 0 gives a delta of -1.
        int delta = status == 1 ? 1 : -1;
        // The update runs on the shared database executor, and the notification is sent only after
        // it, so observers read the updated row.
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            ObnonexDatabase.getInstance(context).getUpsertDao().updateStatusPair(userId, status, delta);
            context.getContentResolver().notifyChange(ObnonexContract.User.CONTENT_URI, null);
        });
    }

    @Override
    public void onStateChanged(long userId, int status) {
        ContentValues values = new ContentValues();
        values.put("following", status);
        // The row is matched by user_id, and only the following column changes here; the follower
        // count is left as it is.
        context.getContentResolver().update(ObnonexContract.User.CONTENT_URI, values,
                "user_id = ?", new String[]{String.valueOf(userId)});
    }

    @Override
    public void onError() {
        Toast.makeText(context, R.string.follow_generic_error, Toast.LENGTH_SHORT).show();
    }
}
