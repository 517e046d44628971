/*
 * DiffUtil item callback for FeedItemHolder entries: two entries are the same item when their
 * extras are equal, and have the same content when their items are equal.
 */
package app.feed;

import androidx.recyclerview.widget.DiffUtil;

import app.data.FeedItemHolder;

public class FeedItemDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        return isSameId((FeedItemHolder)oldItem, (FeedItemHolder)newItem);
    }

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        return isSameContent((FeedItemHolder)oldItem, (FeedItemHolder)newItem);
    }

    public boolean isSameId(FeedItemHolder oldItem, FeedItemHolder newItem) {
        // A null extras value on the old item never matches, so such an entry is always treated as
        // a new item.
        return oldItem.getExtras() != null && oldItem.getExtras().equals(newItem.getExtras());
    }

    public boolean isSameContent(FeedItemHolder oldItem, FeedItemHolder newItem) {
        return oldItem.getItem().equals(newItem.getItem());
    }
}
