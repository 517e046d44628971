/*
 * Reports a failed account-deletion request by showing a short toast with the generic API error
 * text. It does not finish the activity, so the close-account screen stays open.
 */
package com.obnonex.www.obnonex;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/*
 * This class handles the error when deleting the account
 */
class AccountDeleteErrorListener implements Response.ErrorListener {

    final CloseAccountActivity activity;

    AccountDeleteErrorListener(CloseAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity.getApplicationContext(),
                activity.getApplicationContext().getString(R.string.parse_api_error), Toast.LENGTH_SHORT).show();
    }
}
