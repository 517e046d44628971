/*
 * Diffs lists of sections for DiffUtil. A section keeps its identity through its id. It counts as
 * unchanged only if its title matches and its schedule lists have the same length. Each pair of
 * schedules at the same index must also agree on title, slug, category, depth, version and offset.
 */
package app.channels;

import app.data.Schedule;

import java.util.ArrayList;
import java.util.List;

public class SectionDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
    private List oldSections;
    private List newSections;

    public SectionDiffCallback(List oldSections,
                               List newSections) {
        this.oldSections = oldSections;
        this.newSections = newSections;
    }

    @Override
    public int getOldListSize() {
        return oldSections.size();
    }

    @Override
    public int getNewListSize() {
        return newSections.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        SectionItem oldItem = (SectionItem) oldSections.get(oldItemPosition);
        SectionItem newItem = (SectionItem) newSections.get(newItemPosition);

        String oldTitle = oldItem.getTitle();
        String newTitle = newItem.getTitle();
        // Title check that handles null: two nulls pass, a null old title against a set new title
        // fails, and a set old title against a null new title fails through equals.
        if ((oldTitle == null && newTitle != null) || (oldTitle != null && !oldTitle.equals(newTitle)))
            return false;

        ArrayList oldItems = oldItem.getItems();
        ArrayList newItems = newItem.getItems();
        // Checks size first, so the loop never reads past the end of the shorter list.
        if (oldItems.size() != newItems.size())
            return false;

        // Compares schedules position by position, so the same schedules in another order count as
        // changed content.
        for (int i = 0; i < oldItems.size(); i++) {
            if (
                    ((Schedule) oldItems.get(i)).getTitle()
                            .equals(((Schedule) newItems.get(i)).getTitle())
                            &&
                            ((Schedule) oldItems.get(i)).getSlug().equals(
                                    ((Schedule) newItems.get(i)).getSlug())
                            &&
                            ((Schedule) oldItems.get(i)).getCategory().equals(
                                    ((Schedule) newItems.get(i)).getCategory())
                            &&
                            ((Schedule) oldItems.get(i)).getDepth() == ((Schedule) newItems.get(i)).getDepth()
                            &&
                            ((Schedule) oldItems.get(i)).getVersion() == ((Schedule) newItems.get(i)).getVersion()
                            &&
                            ((Schedule) oldItems.get(i)).getOffset() == ((Schedule) newItems.get(i)).getOffset()
            )
                continue;
            else
                return false;
        }
        return true;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the section id alone, so a retitled section with the same id is the same
        // item with changed contents.
        return ((SectionItem)oldSections.get(oldItemPosition)).getId()
                ==
                ((SectionItem)newSections.get(newItemPosition)).getId();
    }
}
