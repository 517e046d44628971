/*
 * Base RecyclerView adapter whose rows live in a PagedList managed by an AsyncPagedListDiffer.
 * Subclasses pass an item callback to the constructor, hand new lists to submitList and read rows
 * through getItem. The differ works out changes between lists in the background and reports
 * inserts, removals, moves and changes back to this adapter, whose item count is taken from the
 * differ's current list.
 */
package com.obnonex.www.obnonex.util;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;

public abstract class DiffListAdapter extends RecyclerView.Adapter {
    private final AsyncPagedListDiffer differ;

    protected DiffListAdapter(final DiffUtil.ItemCallback itemCallback) {
        final AsyncDifferConfig config = new AsyncDifferConfig.Builder(
                itemCallback
        ).build();
        // AdapterListUpdateCallback turns each update into the matching notifyItem call on this
        // adapter, so subclasses do not notify by hand.
        final AdapterListUpdateCallback callback = new AdapterListUpdateCallback(
                this
        );
        // Forwards list updates from the differ to this adapter
        final ListUpdateCallback listUpdateCallback = new ListUpdateCallback(
            ) {
            @Override
            public void onInserted(int position, int count) {
                callback.onInserted(position, count);
            }
            @Override
            public void onRemoved(int position, int count) {
                callback.onRemoved(position, count);
            }
            @Override
            public void onMoved(int position, int count) {
                callback.onMoved(position, count);
            }
            @Override
            public void onChanged(int position, int count, Object payload) {
                callback.onChanged(position, count, payload);
            }
        };
        this.differ = new AsyncPagedListDiffer(listUpdateCallback, config);
    }

    public PagedList getCurrentList() {
        return this.differ.getCurrentList();
    }

    protected Object getItem(final int position) {
        // The differ also asks the PagedList to load around this position, so this call can
        // trigger paging and may return null for a placeholder row.
        return this.differ.getItem(position);
    }

    public void submitList (final PagedList data) {
        this.differ.submitList(data);
    }

    @Override
    public int getItemCount() {
        return this.differ.getItemCount();
    }
}
