package app.track;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.g_2;
import androidx.recyclerview.widget.l_2;

import h1.c_2;
import h1.u_2;

/**
 * Abstract Diff adapter to work with Paged list
 */
public abstract class DiffAdapter extends RecyclerView.h_2 {

    /**
     * Abstract method to allow children to define header count
     * @return int containing the number of items in the header
     */
    public abstract int getHeaderCount();

    /**
     * Holds the paged list; the adapter reads its list, items and count from here.
     */
    private final c_2 differ;

    /**
     * Constructor for the Diff adapter
     * Provides a simple way to apply paged list updates to the adapter
     * @param callback DiffUtil callback for paged list items to allow the Differ
     *                 to calculate the correct adapter updates when the list changes
     */
    protected DiffAdapter(g_2.f_2 callback) {
        // The config is built from the subclass's callback, which decides item identity and
        // content equality.
        androidx.recyclerview.widget.c_2 config =
                new androidx.recyclerview.widget.c_2.a_2(callback).a();
        androidx.recyclerview.widget.b_2 adapterCallback = new androidx.recyclerview.widget.b_2(this);
        // The differ's positions start after the header rows. Example: with 1 header, list
        // position 3 is reported to the adapter as 4.
        l_2 listUpdateCallback = new l_2() {
            @Override
            public void a(int position, int count) {
                // Offset by the header count (if the list has headers)
                adapterCallback.a(position + getHeaderCount(), count);

            }

            @Override
            public void b(int position, int count) {
                adapterCallback.b(position + getHeaderCount(), count);
            }

            @Override
            public void c(int position, int count, Object payload) {
                adapterCallback.c(
                        position + getHeaderCount(),
                        count, payload);
            }

            @Override
            public void d(int position, int count) {
                // Offset both positions by the header count
                adapterCallback.d(position + getHeaderCount(), count + getHeaderCount());
            }
        };
        differ = new c_2(listUpdateCallback, config);
    }

    /**
     * Get the current paged list (filtered through the Differ)
     * @return the current paged list
     */
    public u_2 getCurrentList() {
        return differ.d();
    }

    /**
     * Retrieves the item stored at adapter position index.
     * @param position The index of the item to retrieve.
     * @return The item at that position
     */
    protected Object getItem(int position) {
        // The position is passed through unchanged, with no header offset removed.
        return differ.e(position);
    }

    /**
     * Submits a new list to be diffed, and displayed.
     * @param pagedList The updated paged list.
     */
    public void submitList(u_2 pagedList) {
        // The previous list is replaced and differences are reported through the offset callbacks
        // above.
        differ.l(pagedList);
    }

    /**
     * Retrieves the number of items currently presented in this Adapter.
     * (This is the method that RecyclerView calls.)
     * @return The number of items currently presented in this Adapter.
     */
    @Override
    public int getItemCount() {
        return differ.f();
    }
}
