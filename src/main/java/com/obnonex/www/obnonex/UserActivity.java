/*
 * Hosts a user's profile screen and, when the intent carries a recording path, starts uploading
 * that recording with its progress shown in a TextProgressBar. On a fresh start it adds
 * UserProfileFragment with the user id and observes the user record stored under that id as text.
 * The first record whose upload count passes UserProfile.hasFlag shows a congratulation dialog.
 * The observers are then removed, so the dialog appears at most once per observation.
 */
package com.obnonex.www.obnonex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import app.db.detail.RecordingUploader;
import app.profile.UserProfile;

import base.BaseActivity;

import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.TextProgressBar;

public class UserActivity extends BaseActivity {

    /** Opens the profile of the given user; setFlags replaces any flags on the intent. */
    public static void start(Context context, long userId, int flags) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("user_id", userId);
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    /**
     * OK closes both the dialog and the activity.
     */
    private void onConfirmClose(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Play only closes the dialog and leaves the user on this screen.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Cancelling with back also finishes the activity, like OK.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    private void showDialogIfNeeded(LiveData uploadLiveData, User user) {
        // If there is no record yet, or hasFlag is false for the count, the observer stays in
        // place to check later changes.
        if (user == null || !UserProfile.hasFlag(user.getUploadCount())) {
            return;
        }

        Dialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.upload_complete_title)
                .setMessage(R.string.first_upload_congrats)
                .setNegativeButton(
                        getResources().getString(R.string.ok),
                        (DialogInterface dialogInterface, int which) -> onConfirmClose(dialogInterface, which)
                )
                .setPositiveButton(
                        getResources().getString(R.string.play),
                        (DialogInterface dialogInterface, int which) -> dismissDialog(dialogInterface, which)
                )
                .setOnCancelListener(
                        (DialogInterface dialogInterface) -> onDialogDismissed(dialogInterface)
                )
                .create();
        // Touching outside does not close the dialog, so only the buttons or back can close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        uploadLiveData.removeObservers(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        // Stays null when the intent has no extras or no path, and then no upload starts.
        String path = null;
        if (getIntent().getExtras() != null) {
            path = getIntent().getExtras().getString("recording_path");
        }

        TextProgressBar uploadProgress = (TextProgressBar) findViewById(R.id.user_upload_progress);
        if (path != null) {
            uploadProgress.setText(getString(R.string.saving_recording));
            RecordingUploader.uploadRecording(
                    this,
                    path,
                    uploadProgress
            );
        }

        // On recreation the fragment manager restores the profile fragment, so the fragment and
        // the upload observer are set up only when there is no saved state.
        if (savedInstanceState == null) {
            Fragment profileFragment = new UserProfileFragment();
            if (getIntent().getExtras() != null) {
                Bundle profileArgs = new Bundle();
                profileArgs.putLong("user_id", getIntent().getExtras().getLong("user_id"));
                profileFragment.setArguments(profileArgs);
            }
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.user_profile_container,
                    profileFragment
            ).commit();

            ObnonexDatabase obnonexDatabase = ObnonexDatabase.getInstance(this);
            // The user id is passed as a long extra but looked up as its decimal string, so 42
            // becomes "42". getLong gives 0 when the key is missing.
            LiveData uploadLiveData = obnonexDatabase.getUpsertDao().observeByName(
                    Long.toString(getIntent().getExtras().getLong("user_id"))
            );
            uploadLiveData.observe(
                    this,
                    user -> showDialogIfNeeded(uploadLiveData, (User) user)
            );
        }
    }
}
