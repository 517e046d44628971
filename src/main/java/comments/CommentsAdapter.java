/*
 * Base RecyclerView adapter that keeps its rows in an AsyncPagedListDiffer, so submitted
 * PagedLists are compared off the main thread and only changed rows are redrawn. Subclasses supply
 * the view holders and read rows through getItem.
 */
package comments;

import androidx.annotation.NonNull;
import androidx.paging.AsyncPagedListDiffer;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CommentsAdapter
        extends RecyclerView.Adapter {

    private final AsyncPagedListDiffer differ;

    protected CommentsAdapter(
        @NonNull DiffUtil.ItemCallback itemCallback) {
        AsyncDifferConfig config =
                new AsyncDifferConfig.Builder(itemCallback)
                        .build();
        final AdapterListUpdateCallback adapterCallback = new AdapterListUpdateCallback(this);

        // Each of the four events is passed straight to AdapterListUpdateCallback, which turns
        // them into the matching notifyItem calls on this adapter.
        ListUpdateCallback listUpdateCallback = new ListUpdateCallback() {

            @Override
            public void onInserted(int first, int second) {
                adapterCallback.onInserted(first, second);
            }

            @Override
            public void onRemoved(int first, int second) {
                adapterCallback.onRemoved(first, second);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                adapterCallback.onChanged(position, count, payload);
            }

            @Override
            public void onMoved(int first, int second) {
                adapterCallback.onMoved(first, second);
            }
        };
        this.differ = new AsyncPagedListDiffer(listUpdateCallback, config);
    }

    /**
     * Reading an item through the differ also tells the PagedList which position is in use. That
     * is what starts loading near the end and, in turn, the boundary callback.
     */
    protected Object getItem(int position) {
        return differ.getItem(position);
    }

    public void submitList(PagedList list) {
        differ.submitList(list);
    }

    @Override
    public int getItemCount() {
        return differ.getItemCount();
    }
}
