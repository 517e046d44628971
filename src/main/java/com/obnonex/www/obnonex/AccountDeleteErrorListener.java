package com.obnonex.www.obnonex;

import android.widget.Toast;

import g2.p_2;
import g2.u_2;

/*
 * This class handles the error when deleting the account
 */
class AccountDeleteErrorListener implements p_2.a_2 {

    final CloseAccountActivity activity;

    AccountDeleteErrorListener(CloseAccountActivity activity) {
        this.activity = activity;
    }

    /**
     * Every failure shows the same generic text. The error's details are not shown, and the screen
     * stays open.
     */
    @Override
    public void a(u_2 error) {
        Toast.makeText(activity.getApplicationContext(),
                activity.getApplicationContext().getString(R.string.parse_api_error), Toast.LENGTH_SHORT).show();
    }
}
