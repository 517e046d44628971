/*
 * Handles a successful account deletion by showing a confirmation toast, logging the user out
 * through UserProfile and then closing the close-account screen. The response body is not read.
 */
package com.obnonex.www.obnonex;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;

import app.profile.UserProfile;

/*
 * This class handles the response after deleting the account
 */
class AccountDeleteSuccessListener implements Response.Listener<JSONObject> {

    final CloseAccountActivity activity;

    AccountDeleteSuccessListener(CloseAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Toast.makeText(activity.getApplicationContext(), R.string.account_delete_success, Toast.LENGTH_SHORT).show();

        // Do logout
        UserProfile.logout(activity.getApplicationContext());

        // Called last, so the toast and logout run before the close-account screen is dismissed.
        activity.finish();
    }
}
