/*
 * When account deletion succeeds, shows a confirmation toast, resets the stored user profile and
 * opens login through UserProfile, then closes the activity. The response body is ignored.
 */
package com.obnonex.www.obnonex;

import api.ApiListeners;

import android.widget.Toast;

import org.json.JSONObject;

import app.profile.UserProfile;

class DeleteAccountSuccessListener implements ApiListeners.SuccessListener<JSONObject> {
    final CloseAccountActivity activity;

    DeleteAccountSuccessListener(CloseAccountActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onResponse(JSONObject response) {
        Toast.makeText(activity.getApplicationContext(),
                R.string.account_deleted_successfully,
                Toast.LENGTH_SHORT).show();
        UserProfile.resetAndOpenLogin(activity.getApplicationContext());
        activity.finish();
    }
}
