/*
 * DiffUtil callback comparing two lists of Region by position, where item identity, content
 * equality and change payloads all come from Region's own methods. DiffUtil asks areItemsTheSame
 * first and checks areContentsTheSame only for pairs that matched. It asks for a payload only when
 * their contents differ, and here that payload is the merged Region.
 */
package com.obnonex.www.obnonex.util;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class ItemDiffCallback2 extends DiffUtil.Callback {

    private final List<Region> oldList;
    private final List<Region> newList;

    public ItemDiffCallback2(List<Region> oldList, List<Region> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Region oldItem = oldList.get(oldItemPosition);
        Region newItem = newList.get(newItemPosition);

        return oldItem.contains(newItem);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        Region oldItem = oldList.get(oldItemPosition);
        Region newItem = newList.get(newItemPosition);
        return oldItem.intersects(newItem);
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).merge(newList.get(newItemPosition));
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }
}
