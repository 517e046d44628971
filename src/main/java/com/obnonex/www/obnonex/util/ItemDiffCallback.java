package com.obnonex.www.obnonex.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import app.data.SearchFilter;

/**
 * Every element is cast to SearchFilter, so both lists must hold only SearchFilter items.
 */
public class ItemDiffCallback extends DiffUtil.Callback {
    private List oldItems;
    private List newItems;

    public ItemDiffCallback(List oldItems, List newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    // Whether both positions hold an equal item
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // A null old item always counts as changed.
        return oldItems.get(oldItemPosition) != null &&
                ((SearchFilter)oldItems.get(oldItemPosition)).equals(newItems.get(newItemPosition));
    }

    // Whether both items have the same query
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // There is no null check: both items and their queries must be non-null.
        return ((SearchFilter)oldItems.get(oldItemPosition)).getQuery().equals(
                ((SearchFilter)newItems.get(newItemPosition)).getQuery());
    }

    // Size of the new list
    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    // Size of the old list
    @Override
    public int getOldListSize() {
        return oldItems.size();
    }
}
