/*
 * Shows a list of ShortViewData videos in a RecyclerView and uses each video's sequence number as
 * the item's view type. setItems swaps in a new list and redraws every row. Binding marks each
 * holder non-recyclable and hands it its item. When a holder leaves the window, its player is
 * released using the same sequence-derived type.
 */
package com.obnonex.www.obnonex;

import app.db.view.ShortViewData;
import app.db.view.ShortViewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter that provides the video view.
 */
public class FeedAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of ShortViewData. It starts empty and setItems replaces it with the caller's list
     * reference.
     */
    private List items;
    private Context context;

    FeedAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
    }

    /**
     * Bounds-checked lookup of the view type. It returns -1 for a null or empty list or for a
     * position at or past the end, so position 5 in a 5-item list gives -1. Otherwise it returns
     * the same sequence number as getItemViewType.
     */
    public int viewTypeAt(int position) {
        if (items == null || items.isEmpty() || position >= items.size()) {
            return -1;
        }
        return ((ShortViewData) items.get(position)).getVideo().getSequence();
    }

    public void bindItem(@NonNull ShortViewHolder videoHolder, int position) {
        // Marked non-recyclable so RecyclerView does not hand this holder, with its player, to
        // another position.
        videoHolder.setIsRecyclable(false);
        videoHolder.bind((ShortViewData) items.get(position));
    }

    @NonNull
    @Override
    public ShortViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem =
                LayoutInflater.from(parent.getContext())
                        .inflate(
                                R.layout.item_video,
                                parent, false
                        );

        // The inflated view carries its view type as a tag, alongside the holder's own
        // getItemViewType.
        viewItem.setTag(viewType);
        return new ShortViewHolder(viewItem, context);
    }

    public void releaseItem(ShortViewHolder videoHolder) {
        // The item's type is read from the holder, which was created for that type, so the list
        // need not still contain the holder's position when the view detaches.
        super.onViewDetachedFromWindow(videoHolder);
        videoHolder.releasePlayer(videoHolder.getItemViewType());
    }

    public void setItems(List pagedVideos) {
        items = pagedVideos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The sequence number serves as the view type, so items with different sequences get
        // separate holders and releaseItem can pass that value to releasePlayer.
        return ((ShortViewData) items.get(position)).getVideo().getSequence();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder videoHolder, int position) {
        bindItem((ShortViewHolder)videoHolder, position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder videoHolder) {
        releaseItem((ShortViewHolder)videoHolder);
    }
}
