/*
 * Diffs two lists of sync jobs for DiffUtil. The sequence number is the identity. A job is rebound
 * when any of its token, sequence, title, subtitle, size, retry count or priority changed.
 */
package app.channels;

import app.data.SyncJob;

import java.util.List;

public class ChannelInfoDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
    private final List oldItems;
    private final List newItems;

    public ChannelInfoDiffCallback(List oldItems, List newItems) {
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
        SyncJob oldStatus = (SyncJob) oldItems.get(oldItemPosition);
        SyncJob newStatus = (SyncJob) newItems.get(newItemPosition);

        // Token, title and subtitle use equals and must be non-null on the old job, and the other
        // fields use ==. A job whose retry count goes from 0 to 1 stays the same item but is
        // rebound.
        return oldStatus.getToken().equals(newStatus.getToken())
                && oldStatus.getSequence() == newStatus.getSequence()
                && oldStatus.getTitle().equals(newStatus.getTitle())
                && oldStatus.getSubtitle().equals(newStatus.getSubtitle())
                && oldStatus.getSize() == newStatus.getSize()
                && oldStatus.getRetryCount() == newStatus.getRetryCount()
                && oldStatus.getPriority() == newStatus.getPriority();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Because identity is the sequence alone, a job whose sequence shows up at another index
        // counts as the same item.
        return ((SyncJob) oldItems.get(oldItemPosition)).getSequence() ==
                ((SyncJob) newItems.get(newItemPosition)).getSequence();
    }
}
