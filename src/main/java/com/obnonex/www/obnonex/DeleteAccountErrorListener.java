/*
 * Reports a failed account-deletion request to the user with a generic short toast, using the
 * close-account activity only for its application context; the error details are not shown.
 */
package com.obnonex.www.obnonex;

import api.ApiListeners;
import api.ApiError;

import android.widget.Toast;

class DeleteAccountErrorListener implements ApiListeners.ErrorListener {
    final CloseAccountActivity activity;

    @Override
    public void onError(ApiError apiError) {
        Toast.makeText(activity.getApplicationContext(),
                activity.getApplicationContext().getString(R.string.something_went_wrong),
                Toast.LENGTH_SHORT).show();
    }

    DeleteAccountErrorListener(CloseAccountActivity activity) {
        this.activity = activity;
    }
}
