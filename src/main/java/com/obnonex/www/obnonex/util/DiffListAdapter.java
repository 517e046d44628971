package com.obnonex.www.obnonex.util;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import h1.c_2;
import h1.u_2;

/**
 * Items live in the differ built from itemCallback. The count and item lookups read from the
 * differ, so they always match the last list it applied.
 */
public abstract class DiffListAdapter extends RecyclerView.Adapter {
    private final c_2 differ;

    protected DiffListAdapter(final DiffUtil.ItemCallback itemCallback) {
        final AsyncDifferConfig config = new AsyncDifferConfig.Builder(
                itemCallback
        ).build();
        // Insert, remove, move and change updates from the differ reach this adapter's observers
        // through this callback.
        final AdapterListUpdateCallback callback = new AdapterListUpdateCallback(
                this
        );
        // Forwards list updates from the differ to this adapter
        final ListUpdateCallback listUpdateCallback = new ListUpdateCallback(
            ) {
            @Override
            public void b(int position, int count) {
                callback.b(position, count);
            }
            @Override
            public void a(int position, int count) {
                callback.a(position, count);
            }
            @Override
            public void d(int position, int count) {
                callback.d(position, count);
            }
            @Override
            public void onChanged(int position, int count, Object payload) {
                callback.onChanged(position, count, payload);
            }
        };
        // The differ is built last, after the forwarding callback it reports to exists.
        this.differ = new c_2(listUpdateCallback, config);
    }

    public u_2 getCurrentList() {
        return this.differ.d();
    }

    protected Object getItem(final int position) {
        return this.differ.e(position);
    }

    /**
     * The list passed in is handed to the differ. The adapter itself keeps no copy.
     */
    public void submitList (final u_2 data) {
        this.differ.l(data);
    }

    @Override
    public int getItemCount() {
        return this.differ.f();
    }
}
