/*
 * Tells a RecyclerView diff which rows are the same track and whether a row's shown data changed:
 * identity comes from the track id, and content comes from TrackListItem.equals.
 */
package app.track;

import androidx.recyclerview.widget.DiffUtil;

public class TrackDiffCallback extends DiffUtil.ItemCallback {

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        return contentsMatch((TrackListItem) oldItem, (TrackListItem) newItem);
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        return idMatches((TrackListItem) oldItem, (TrackListItem) newItem);
    }

    public boolean contentsMatch(TrackListItem oldItem, TrackListItem newItem) {
        return oldItem != null && oldItem.equals(newItem);
    }

    /**
     * Both items and their tracks must be non-null here, since the ids are read directly; two rows
     * with the same int track id count as one item.
     */
    public boolean idMatches(TrackListItem oldItem, TrackListItem newItem) {
        return oldItem.getTrack().getTrackId() == newItem.getTrack().getTrackId();
    }

}
