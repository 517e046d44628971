package app.track;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;

/**
 * Abstract Diff adapter to work with Paged list
 */
public abstract class DiffAdapter extends RecyclerView.Adapter {

    /**
     * Abstract method to allow children to define header count
     * @return int containing the number of items in the header
     */
    public abstract int getHeaderCount();

    /**
     * Holds the paged list; the adapter reads its list, items and count from here.
     */
    private final AsyncPagedListDiffer differ;

    /**
     * Constructor for the Diff adapter
     * Provides a simple way to apply paged list updates to the adapter
     * @param callback DiffUtil callback for paged list items to allow the Differ
     *                 to calculate the correct adapter updates when the list changes
     */
    protected DiffAdapter(DiffUtil.ItemCallback callback) {
        // The config is built from the subclass's callback, which decides item identity and
        // content equality.
        androidx.recyclerview.widget.AsyncDifferConfig config =
                new androidx.recyclerview.widget.AsyncDifferConfig.Builder(callback).build();
        androidx.recyclerview.widget.AdapterListUpdateCallback adapterCallback = new androidx.recyclerview.widget.AdapterListUpdateCallback(this);
        // The differ's positions start after the header rows. Example: with 1 header, list
        // position 3 is reported to the adapter as 4.
        ListUpdateCallback listUpdateCallback = new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                // Offset by the header count (if the list has headers)
                adapterCallback.onInserted(position + getHeaderCount(), count);

            }

            @Override
            public void onRemoved(int position, int count) {
                adapterCallback.onRemoved(position + getHeaderCount(), count);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                adapterCallback.onChanged(
                        position + getHeaderCount(),
                        count, payload);
            }

            @Override
            public void onMoved(int position, int count) {
                // Offset both positions by the header count
                adapterCallback.onMoved(position + getHeaderCount(), count + getHeaderCount());
            }
        };
        differ = new AsyncPagedListDiffer(listUpdateCallback, config);
    }

    /**
     * Get the current paged list (filtered through the Differ)
     * @return the current paged list
     */
    public PagedList getCurrentList() {
        return differ.getCurrentList();
    }

    /**
     * Retrieves the item stored at adapter position index.
     * @param position The index of the item to retrieve.
     * @return The item at that position
     */
    protected Object getItem(int position) {
        // The position is passed through unchanged, with no header offset removed.
        return differ.getItem(position);
    }

    /**
     * Submits a new list to be diffed, and displayed.
     * @param pagedList The updated paged list.
     */
    public void submitList(PagedList pagedList) {
        // The previous list is replaced and differences are reported through the offset callbacks
        // above.
        differ.submitList(pagedList);
    }

    /**
     * Retrieves the number of items currently presented in this Adapter.
     * (This is the method that RecyclerView calls.)
     * @return The number of items currently presented in this Adapter.
     */
    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }
}
