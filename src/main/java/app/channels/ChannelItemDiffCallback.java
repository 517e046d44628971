/*
 * Diffs lists of Selection wrappers around schedules. Identity is the wrapped schedule's title.
 * The contents check also includes the selection's label, so a changed label rebinds the row even
 * when the schedule itself is unchanged.
 */
package app.channels;

import app.data.Schedule;
import app.data.Selection;

import java.util.List;

public class ChannelItemDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
    private final List oldItems;
    private final List newItems;

    public ChannelItemDiffCallback(List oldItems, List newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Unwraps both schedules once, so getItem must not return null on either side.
        Schedule oldItem = ((Selection)oldItems.get(oldItemPosition)).getItem();
        Schedule newItem = ((Selection)newItems.get(newItemPosition)).getItem();

        // Compares slug, version, offset and category of the schedules, then the selection labels
        // with equals. All five must match.
        return oldItem.getSlug().equals(newItem.getSlug())
                && oldItem.getVersion() == newItem.getVersion()
                && oldItem.getOffset() == newItem.getOffset()
                && oldItem.getCategory().equals(newItem.getCategory())
                && ((Selection) oldItems.get(oldItemPosition)).getLabel().equals(((Selection) newItems.get(newItemPosition)).getLabel());
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return ((Selection) oldItems.get(oldItemPosition)).getItem().getTitle()
                .equals(((Selection) newItems.get(newItemPosition)).getItem().getTitle());
    }
}
