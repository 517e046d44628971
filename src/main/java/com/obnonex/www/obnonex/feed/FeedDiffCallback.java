/*
 * Lets a RecyclerView diff of FeedItem lists match rows by their FeedEntity track id, then redraw
 * a matched row only when FeedItem.equals reports a change.
 */
package com.obnonex.www.obnonex.feed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

public class FeedDiffCallback extends DiffUtil.ItemCallback<FeedItem> {

    @Override
    public boolean areItemsTheSame(@NonNull FeedItem oldItem, @NonNull FeedItem newItem) {
        return oldItem.getFeedEntity().getTrackId() == newItem.getFeedEntity().getTrackId();
    }

    @Override
    public boolean areContentsTheSame(@NonNull FeedItem oldItem, @NonNull FeedItem newItem) {
        return oldItem.equals(newItem);
    }
}
