/*
 * Volley success listener for a report request that shows the owning ReportDialogClickListener's
 * success message as a long toast; the response is cast to JSONObject but its content is not read.
 */
package com.obnonex.www.obnonex.util;

import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONObject;

class ReportResponseListener implements Response.Listener {
    final ReportDialogClickListener outer;

    ReportResponseListener(ReportDialogClickListener outer) {
        this.outer = outer;
    }

    public void showSuccessToast(JSONObject response) {
        Toast.makeText(outer.context, outer.successMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(Object response) {
        showSuccessToast((JSONObject) response);
    }
}
