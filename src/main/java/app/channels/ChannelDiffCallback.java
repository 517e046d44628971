/*
 * Tells DiffUtil how two schedule lists differ. A schedule keeps its identity while its title is
 * unchanged. Its row is rebound when the slug, version, offset or category changed. DiffUtil asks
 * areContentsTheSame only for pairs that areItemsTheSame already matched.
 */
package app.channels;

import app.data.Schedule;

import java.util.List;

/**
 * Diff callback comparing two lists of schedules.
 */

public class ChannelDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
    private List oldList;
    private List newList;

    public ChannelDiffCallback(List oldList,
                               List newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Slug and category are compared with equals, and version and offset with ==. The old
        // item's slug and category must be non-null, or the call throws.
        return ((Schedule) oldList.get(oldItemPosition)).getSlug()
                .equals(((Schedule) newList.get(newItemPosition)).getSlug())
                &&
                ((Schedule) oldList.get(oldItemPosition)).getVersion()
                ==
                ((Schedule) newList.get(newItemPosition)).getVersion()
                &&
                ((Schedule) oldList.get(oldItemPosition)).getOffset()
                ==
                ((Schedule) newList.get(newItemPosition)).getOffset()
                &&
                ((Schedule) oldList.get(oldItemPosition)).getCategory()
                .equals(((Schedule) newList.get(newItemPosition)).getCategory());
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Title alone is the identity key, so two schedules with the same title are treated as one
        // item.
        return ((Schedule) oldList.get(oldItemPosition)).getTitle()
                .equals(((Schedule) newList.get(newItemPosition)).getTitle());
    }
}
