/*
 * Switches the channel description between the full text and the truncated text on each click,
 * using the fragment's descriptionExpanded flag as shared state.
 */
package com.obnonex.www.obnonex;

import android.text.Html;
import android.view.View;

class ChannelDescriptionToggleListener implements View.OnClickListener {
    final String text;
    final ChannelDescriptionPreDrawListener listener;

    ChannelDescriptionToggleListener(ChannelDescriptionPreDrawListener listener, String text) {
        this.listener = listener;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        // The flag starts true, so the first click shows the full description with the expand
        // label and then sets the flag to false. The next click restores the truncated text with
        // the collapse label.
        if (listener.fragment.descriptionExpanded) {
            listener.textView.setText(Html.fromHtml(listener.fragment.getResources().getString(R.string.text_view_expand_label, listener.summary.getSchedule().getDescription())));
        } else {
            listener.textView.setText(Html.fromHtml(listener.fragment.getResources().getString(R.string.text_view_collapse_label, text)));
        }
        listener.fragment.descriptionExpanded = !listener.fragment.descriptionExpanded;
    }
}
