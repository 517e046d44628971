/*
 * Base RecyclerView adapter that serves rows from a database Cursor, with an optional header at
 * position 0 when a subclass overrides hasHeader. Item positions past the header are shifted by
 * one. Subclasses bind rows through onBindItemViewHolder and the header through
 * onBindHeaderViewHolder, using a Bundle set by swapHeaderData. An observer registered on the
 * current cursor marks the data valid or invalid and refreshes the whole list, and swapCursor
 * moves that observer to a new cursor and hands back the old one.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private Context mContext;
    private Cursor mCursor;
    /**
     * False while there is no cursor or after it is invalidated; counts and row lookups then
     * behave as empty.
     */
    private boolean mDataValid;
    /**
     * Column index of _id, or -1 with no cursor; the constructor uses getColumnIndex, which also
     * gives -1 for a missing column, while swapCursor throws instead.
     */
    private int mRowIdColumn;
    private DataSetObserver mDataSetObserver;
    /**
     * Header data; the header is bound only once this is non-null.
     */
    private Bundle mBundle;

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM = 1;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        mContext = context;
        mBundle = null;
        mCursor = cursor;
        mDataValid = cursor != null;
        mRowIdColumn = mDataValid ? mCursor.getColumnIndex("_id") : -1;
        mDataSetObserver = new NotifyingDataSetObserver();
        if (mCursor != null) {
            mCursor.registerDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    protected boolean hasHeader() {
        return false;
    }

    @Override
    public int getItemCount() {
        int numRows = mDataValid && mCursor != null ? mCursor.getCount() : 0;
        // With a header, 5 cursor rows give 6 items; with no valid cursor a header still counts as
        // 1 item.
        return hasHeader() ? numRows + 1 : numRows;
    }

    @Override
    public long getItemId(int position) {
        if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIdColumn);
        }
        return 0;
    }

    protected Cursor getItemAtPosition(int position) {
        // Maps an adapter position to a cursor row: with a header, position 3 reads row 2. The
        // shared cursor is returned moved to that row, so the caller must read it before anything
        // moves it again.
        position = hasHeader() ? position - 1: position;
        if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
            return mCursor;
        }
        return null;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Always enables stable ids, whatever value is passed.
        super.setHasStableIds(true);
    }

    public abstract void onBindItemViewHolder(VH holder, Cursor cursor);

    public void onBindHeaderViewHolder(VH holder, Bundle bundle) {}

    private boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        if(isHeaderPosition(position)) {
            if (mBundle != null) {
                onBindHeaderViewHolder(holder, mBundle);
            }
        } else {
            Cursor cursor = getItemAtPosition(position);
            if (cursor != null) {
                onBindItemViewHolder(holder, cursor);
            } else {
                // Reached when the cursor can't move to the row, for example after invalidation or
                // for a position past the end.
                throw new IllegalStateException("Cursor is invalid at this position " + position);
            }
        }
    }

    public void swapHeaderData(Bundle bundle) {
        mBundle = bundle;
        // Only position 0, the header's slot, is refreshed.
        notifyItemChanged(0);
    }


    public Cursor swapCursor(Cursor cursor) {
        // Swapping in the same cursor does nothing and returns null, not that cursor.
        if (cursor == mCursor) {
            return null;
        }
        Cursor oldCursor = mCursor;
        if (oldCursor != null && mDataSetObserver != null) {
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }
        mCursor = cursor;
        if (mCursor != null) {
            if (mDataSetObserver != null) {
                mCursor.registerDataSetObserver(mDataSetObserver);
            }
            mRowIdColumn = cursor.getColumnIndexOrThrow("_id");
            mDataValid = true;
            notifyDataSetChanged();
        } else {
            mRowIdColumn = -1;
            mDataValid = false;
            notifyDataSetChanged();
        }
        // The old cursor is returned without being closed; closing it is left to the caller.
        return oldCursor;
    }

    /**
     * Follows the current cursor: a change marks the data valid again, and an invalidation empties
     * the list until the next change or swap.
     */
    private class NotifyingDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            mDataValid = false;
            notifyDataSetChanged();
        }
    }
}
