/*
 * Positive-button handler for the report dialog: it records which option was checked and sends the
 * report, showing an error toast if the request fails. Its context and successMessage fields are
 * read by ReportResponseListener to show the success toast.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.analytics.ReportEventSender;

import com.obnonex.www.obnonex.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

class ReportDialogClickListener implements DialogInterface.OnClickListener {
    final Map reportData;
    final Context context;
    final int reportType;
    final int successMessage;

    ReportDialogClickListener(Map reportData, Context context, int reportType, int successMessage) {
        this.reportData = reportData;
        this.context = context;
        this.reportType = reportType;
        this.successMessage = successMessage;

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The checked position is the index into the options array; the button is only enabled
        // after a choice, so it is not -1 here.
        int selectedIndex = ((androidx.appcompat.app.AlertDialog) dialogInterface)
                .getListView().getCheckedItemPosition();
        // Writes into the caller's map, so report_type travels together with the id the map
        // already holds.
        reportData.put("report_type", selectedIndex);
        ReportEventSender.sendReportEvent(context, reportType,
                reportData,
                new ReportResponseListener(ReportDialogClickListener.this),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, R.string.communication_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
