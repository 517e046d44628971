/*
 * Compares PlaybackRecord items for list diffing. Item identity is the pair of podcast id and
 * genre id, and content sameness is equals.
 */
package app.track;

import androidx.recyclerview.widget.DiffUtil;

import app.data.PlaybackRecord;

public class ItemDiffCallback extends DiffUtil.ItemCallback {

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        return isSameItem((PlaybackRecord) oldItem, (PlaybackRecord) newItem);
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        return hasSameIds((PlaybackRecord) oldItem, (PlaybackRecord) newItem);
    }

    /**
     * A null old record never matches. A non-null one delegates to equals, which decides how a
     * null new record is treated.
     */
    public boolean isSameItem(PlaybackRecord one, PlaybackRecord two) {
        if (one == null) {
            return false;
        }
        return one.equals(two);
    }

    /**
     * Both records, and their podcast and genre, must be non-null. Records with the same podcast
     * but different genres count as different items.
     */
    public boolean hasSameIds(PlaybackRecord one, PlaybackRecord two) {
        return one.getPodcast().getId() == two.getPodcast().getId() &&
                one.getGenre().getId() == two.getGenre().getId();
    }
}
