/*
 * Holds one collapsible row of channels: a header that toggles the row, a horizontal RecyclerView
 * of channel cards, expand and collapse icons, and a footer. The expanded flag lives in the bound
 * SelectableSection, not in the holder. A header click flips the section's flag and then redraws
 * from it, so rebinding a recycled holder shows that section's own state.
 */
package app.channels;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AppUtils;

public class ChannelRowHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private View header;
    private RecyclerView recyclerView;
    private ImageView expandIcon;
    private ImageView collapseIcon;
    private View footer;

    public ChannelRowHolder(Context context, View itemView) {
        super(itemView);
        header = itemView.findViewById(R.id.header);
        recyclerView = itemView.findViewById(R.id.channels_view);
        collapseIcon = itemView.findViewById(R.id.collapse);
        expandIcon = itemView.findViewById(R.id.expand);
        footer = itemView.findViewById(R.id.show_more);

        this.context = context;

        // finer item decoration settings
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // getChildAdapterPosition returns NO_POSITION (-1) for a view with no adapter
                // position, and that case falls into both 16dp branches.
                int position = parent.getChildAdapterPosition(view);
                if (position == 0)
                    outRect.left = (int) AppUtils.convertDpToPixel(20.f, context);
                else
                    outRect.left = (int) AppUtils.convertDpToPixel(16.f, context);

                if (position > 0 && position == state.getItemCount() - 1)
                    outRect.right = (int) AppUtils.convertDpToPixel(20.f, context);
                else
                    outRect.right = (int) AppUtils.convertDpToPixel(16.f, context);
            }
        });
    }

    private void onToggleClicked(final SelectableSection section, boolean in_small_screen, View view) {
        // Flips the shared section first, so the redraw below and any later bind read the new
        // state.
        section.setSelected(!section.isSelected());
        updateExpandedState(section.isSelected(), in_small_screen);
    }

    private void updateExpandedState(boolean selected, boolean in_small_screen) {
        // When expanded, the collapse icon and the list are shown, and the footer appears only on
        // small screens. When collapsed, the list and the footer are hidden.
        if (selected) {
            showHeaderForCollapseState();
            if (in_small_screen) {
                showFooter();
            }
        } else {
            showHeaderForExpandState();
            hideFooter();
        }
    }

    public void bind(final SelectableSection section, boolean in_small_screen) {
        // A null section leaves the holder exactly as it was last bound.
        if (null == section) return;
        updateExpandedState(section.isSelected(), in_small_screen);
        // The listener captures this section, so it is replaced on each bind to follow the section
        // now shown.
        header.setOnClickListener((v) -> onToggleClicked(section, in_small_screen, v));
        // orientation 0 is horizontal
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), 0, false);
        recyclerView.setLayoutManager(layoutManager);
        // Each bind creates a new layout manager and a new ChannelAdapter over the section's item
        // list.
        recyclerView.setAdapter(new ChannelAdapter(context, section.getItems()));
    }

    private void showHeaderForExpandState() {
        collapseIcon.setVisibility(View.GONE);
        expandIcon.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showHeaderForCollapseState() {
        collapseIcon.setVisibility(View.VISIBLE);
        expandIcon.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showFooter(){
        footer.setVisibility(View.VISIBLE);
    }

    private void hideFooter(){
        footer.setVisibility(View.GONE);
    }
}
