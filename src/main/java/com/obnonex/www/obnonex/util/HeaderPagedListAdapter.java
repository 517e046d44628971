package com.obnonex.www.obnonex.util;

import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A paged adapter that reserves the first headerItems adapter positions for header rows. List
 * position p appears at adapter position p + headerItems.
 */
public abstract class HeaderPagedListAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private final AsyncPagedListDiffer<T> mDiffer;

    /**
     * Creates a HeaderPagedListAdapter with the given {@link DiffUtil.ItemCallback}.
     *
     * <p class="note"><strong>Note:</strong> this {@link DiffUtil.ItemCallback} will be invoked on
     * a background thread, so its methods must be thread safe (e.g. only read data from immutable
     * objects).
     *
     * @param diffCallback The {@link DiffUtil.ItemCallback DiffUtil.ItemCallback} instance to
     *                     compare items in the list.
     * @param headerItems  Number of adapter positions before the first list item.
     */
    protected HeaderPagedListAdapter(@NonNull DiffUtil.ItemCallback<T> diffCallback,
                                     int headerItems) {
        AsyncDifferConfig<T> config = new AsyncDifferConfig.Builder<>(diffCallback).build();
        // Shift every list update past the header items
        final AdapterListUpdateCallback adapterCallback =
                new AdapterListUpdateCallback(this);
        // Example: with one header, an insert at list position 0 is notified at adapter position
        // 1.
        ListUpdateCallback listUpdateCallback = new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                adapterCallback.onInserted(position + headerItems, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                adapterCallback.onRemoved(position + headerItems, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                // Both ends of a move are shifted, so headers never take part in it.
                adapterCallback.onMoved(fromPosition + headerItems, toPosition + headerItems);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                adapterCallback.onChanged(position + headerItems, count, payload);
            }
        };
        mDiffer = new AsyncPagedListDiffer<>(listUpdateCallback, config);
    }

    /**
     * Set the new list to be displayed.
     * <p>
     * If a list is already being displayed, a diff will be computed on a background thread, which
     * will dispatch Adapter.notifyItem events on the main thread.
     *
     * @param pagedList The new list to be displayed.
     */
    public void submitList(PagedList<T> pagedList) {
        mDiffer.submitList(pagedList);
    }

    /**
     * Get the item in the list
     */
    @Nullable
    protected T getItem(int position) {
        // Takes a list position, not an adapter position, so callers subtract headerItems first.
        return mDiffer.getItem(position);
    }

    @Override
    public int getItemCount() {
        // Counts list items only, and the header rows are not included.
        return mDiffer.getItemCount();
    }

    /**
     * Returns the PagedList currently being displayed by the Adapter.
     * <p>
     * This is not necessarily the most recent list passed to {@link #submitList(PagedList)},
     * because a diff is computed asynchronously between the new list and the current list before
     * updating the currentList value. May be null if no PagedList is being presented.
     *
     * @return The list currently being displayed.
     */
    @Nullable
    public PagedList<T> getCurrentList() {
        return mDiffer.getCurrentList();
    }
}
