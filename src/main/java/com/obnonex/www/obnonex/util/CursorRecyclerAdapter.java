/*
 * Base RecyclerView adapter that reads its rows from a Cursor and can reserve position 0 for an
 * extra footer row. Subclasses bind rows in bindCursorView, and can turn the footer on by
 * overriding hasFooter and drawing it in bindFooter. A DataSetObserver on the current cursor keeps
 * dataValid in step and refreshes the whole list. swapCursor moves that observer between cursors,
 * and changeCursor also closes the cursor it replaces.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter to work with a {@link RecyclerView} backed by a {@link Cursor}.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
{
    /**
     * False when there is no cursor or the cursor was invalidated; while false the adapter reports
     * no cursor rows.
     */
    private boolean dataValid;
    private Bundle footerData;
    /**
     * Index of the _id column read by getItemId, or -1 without a cursor.
     */
    private int idColumn;
    private Cursor cursor;
    private Context context;
    private DataSetObserver changeObserver;

    public CursorRecyclerAdapter(Context context, Cursor cursor)
    {
        this.context = context;
        this.footerData = null;
        this.cursor = cursor;
        this.dataValid = (cursor != null);
        // getColumnIndex returns -1 if the cursor lacks _id, whereas swapCursor throws in that
        // case.
        this.idColumn = dataValid ? cursor.getColumnIndex("_id") : -1;
        this.changeObserver = new CursorObserver();
        if (this.cursor != null)
        {
            this.cursor.registerDataSetObserver(changeObserver);
        }
    }

    private class CursorObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }

    public abstract void bindCursorView(VH viewHolder, Cursor cursor);

    private boolean isFooterPosition(int position) {
        // The footer, when enabled, sits at position 0, so cursor rows start at adapter position
        // 1.
        return hasFooter() && position == 0;
    }

    protected Cursor getCursorAt(int position) {
        // Maps adapter position to cursor row: with a footer, position 3 reads row 2. Returns null
        // when the data is invalid or moveToPosition fails.
        if(hasFooter()) {
            position--;
        }

        if (dataValid && cursor != null && cursor.moveToPosition(position))
        {
            return cursor;
        }

        return null;
    }

    protected boolean hasFooter() {
        return false;
    }

    public void bindFooter(VH viewHolder, Bundle footerData) {
        return;
    }

    public Cursor swapCursor(Cursor newCursor)
    {
        // Returning null for the same cursor keeps changeCursor from closing the cursor still in
        // use.
        if (newCursor == cursor)
        {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null && changeObserver != null)
        {
            oldCursor.unregisterDataSetObserver(changeObserver);
        }
        this.cursor = newCursor;
        if (this.cursor != null)
        {
            if(changeObserver != null) {
                newCursor.registerDataSetObserver(changeObserver);
            }
            // Throws IllegalArgumentException if the new cursor has no _id column.
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        } else {
            this.idColumn = -1;
            this.dataValid = false;
            notifyDataSetChanged();
        }

        // The old cursor is returned still open; the caller owns it from here.
        return oldCursor;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if(dataValid && cursor != null) {
            count = cursor.getCount();
        }
        if(hasFooter()) {
            // The footer adds one row: 10 cursor rows with a footer give a count of 11.
            count++;
        }
        return count;
    }

    @Override
    public long getItemId(int position)
    {
        // Moves the cursor to the adapter position itself and returns that row's _id; with no
        // valid cursor or row the id is 0.
        if (dataValid && cursor != null && cursor.moveToPosition(position))
        {
            return cursor.getLong(idColumn);
        }
        else
        {
            return 0;
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds)
    {
        // The argument is ignored: stable ids are always turned on, with getItemId supplying them.
        super.setHasStableIds(true);
    }

    @Override
    public int getItemViewType(int position) {
        if(isFooterPosition(position)) {
                // View type 0 marks the footer and 1 every cursor row.
                return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if(isFooterPosition(position)) {
            // The footer is bound only when footerData is set; otherwise the holder is left as it
            // was.
            if(footerData != null) {
                bindFooter(viewHolder, footerData);
            }
            return;
        }
        Cursor cursor = getCursorAt(position);
        if (cursor == null) {
            // A cursor row that cannot be reached at bind time fails loudly rather than leaving a
            // stale holder.
            throw new IllegalStateException("Cursor is invalid at this position " + position);
        }
        bindCursorView(viewHolder, cursor);
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** Swaps in the new cursor and closes the old one. */
    public void changeCursor(Cursor newCursor) {
        Cursor old = swapCursor(newCursor);
        if (old != null) {
            old.close();
        }
    }
}
