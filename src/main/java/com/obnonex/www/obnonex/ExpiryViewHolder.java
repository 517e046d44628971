/*
 * Shows a schedule's expiry as HTML text, worded relative to the current moment by
 * AppUtils.formatRelativeDay.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ScheduleSummary;

import com.obnonex.www.obnonex.util.AppUtils;

import java.util.Calendar;

class ExpiryViewHolder extends RecyclerView.ViewHolder {

    Context context;
    TextView expiryText;

    ExpiryViewHolder(@NonNull View itemView, Context context) {
        super(itemView);
        expiryText = itemView.findViewById(R.id.expiry_text);
        this.context = context;
    }

    public void bind(ScheduleSummary schedule) {
        if (schedule == null) return;

        // Holds the current moment, which is the reference point the expiry is measured from.
        Calendar expiryDate = Calendar.getInstance();

        String expiryText = AppUtils.formatRelativeDay(expiryDate, schedule.getSchedule().getExpiry());

        // When formatting returns null, the text view keeps whatever it showed before.
        if (expiryText != null) {
            this.expiryText.setText(Html.fromHtml(context.getResources().getString(R.string.channel_subscription_expiry, expiryText)));
        }
    }
}
