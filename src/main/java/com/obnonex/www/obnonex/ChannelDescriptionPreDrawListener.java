/*
 * Runs once, just before the channel description is first drawn. It shows the full text and, when
 * the text wraps past three lines, cuts it at the end of the third line and makes the view
 * clickable through ChannelDescriptionToggleListener, which reuses this listener's fragment, view
 * and summary.
 */
package com.obnonex.www.obnonex;

import android.text.Html;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.data.Schedule;
import app.data.ScheduleSummary;

class ChannelDescriptionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ChannelFragment fragment;
    final TextView textView;
    final Schedule schedule;
    final ScheduleSummary summary;

    ChannelDescriptionPreDrawListener(ChannelFragment fragment, TextView textView, Schedule schedule, ScheduleSummary summary) {
        this.fragment = fragment;
        this.textView = textView;
        this.schedule = schedule;
        this.summary = summary;
    }

    @Override
    public boolean onPreDraw() {
        textView.setText(schedule.getDescription());
        // Removing the listener here keeps later redraws from resetting the text and installing
        // another click handler.
        textView.getViewTreeObserver().removeOnPreDrawListener(this);
        // collapse descriptions longer than three lines
        if (textView.getLineCount() > 3) {
            int collapsedEnd = textView.getLayout().getLineEnd(2);
            // Seven characters before the third line's end are dropped to make room for the label.
            // A line end of 120 keeps characters 0 to 112, and ends below 7 clamp to an empty
            // string.
            String text = summary.getSchedule().getDescription().substring(0, Math.max(0, collapsedEnd - 7));
            textView.setText(Html.fromHtml(fragment.getResources().getString(R.string.text_view_collapse_label, text)));
            textView.setOnClickListener(new ChannelDescriptionToggleListener(this, text));
        }
        // Returning true lets this frame draw.
        return true;
    }
}
