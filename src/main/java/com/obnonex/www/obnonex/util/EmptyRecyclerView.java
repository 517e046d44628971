/*
 * Toggles an outside empty view from the adapter's item count. A CursorRecyclerAdapter footer row
 * is not counted, so a list that holds only its footer still shows the empty view.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    private AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // Only onChanged is overridden, so the check runs on whole-data change notifications
            // and in setAdapter.
            super.onChanged();
            updateEmptyState();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Hide empty view when first item is inserted.
    // Display empty view when last item is removed.
    private void updateEmptyState() {
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        int count = getAdapter().getItemCount();
        if (getAdapter() instanceof CursorRecyclerAdapter) {
            if (((CursorRecyclerAdapter)getAdapter()).hasFooter()) {
                count-=1;
            }
        }
        boolean isEmpty = (count == 0);
        emptyView.setVisibility(isEmpty?VISIBLE:GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaching from the old adapter before super replaces it stops that adapter's changes
        // from toggling the view.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(observer);
        }
        if (adapter != null ) {
            adapter.registerAdapterDataObserver(observer);
        }

        super.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * Setting the view does not refresh it; its visibility is set on the next setAdapter or change
     * notification.
     */
    public void setEmptyView(View v) {
        this.emptyView = v;
    }
}
