package com.obnonex.www.obnonex.util;

import android.widget.Toast;

import g2.p_2;

import org.json.JSONObject;

/**
 * Success callback for a report. It shows the dialog's success message as a long toast and ignores
 * the response body.
 */
class ReportResponseListener implements p_2.b_2 {
    final ReportDialogClickListener outer;

    ReportResponseListener(ReportDialogClickListener outer) {
        this.outer = outer;
    }

    public void showSuccessToast(JSONObject response) {
        Toast.makeText(outer.context, outer.successMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void b(Object response) {
        showSuccessToast((JSONObject) response);
    }
}
