/*
 * Base RecyclerView holder that looks up the container, title and divider views once per item view
 * so subclasses reuse them.
 */
package com.obnonex.www.obnonex.util;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.R;

public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder {
    protected RelativeLayout container;
    protected TextView titleView;
    protected View divider;

    public BaseItemViewHolder(View itemView) {
        super(itemView);
        // The item layout's container view must be a RelativeLayout, or this cast throws.
        container = (RelativeLayout) itemView.findViewById(R.id.container);
        titleView = itemView.findViewById(R.id.title);
        divider = itemView.findViewById(R.id.divider);
    }
}
