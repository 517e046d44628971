/*
 * Compares comment rows held as TrackInfo for the paged list differ. Two rows are the same entry
 * when getRating matches, and their contents are the same when equals holds.
 */
package comments;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import app.data.TrackInfo;

public class CommentDiffCallback extends DiffUtil.ItemCallback {
    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        return isSameComment((TrackInfo) oldItem, (TrackInfo) newItem);
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        return hasSameId((TrackInfo) oldItem, (TrackInfo) newItem);
    }

    public boolean isSameComment(TrackInfo oldItem, TrackInfo newItem) {
        return oldItem != null && oldItem.equals(newItem);
    }

    public boolean hasSameId(@NonNull TrackInfo oldItem, @NonNull TrackInfo newItem) {
        // getRating carries the server comment id, which CommentFetcher.storeComments fills from
        // the JSON id field.
        return oldItem.getRating() == newItem.getRating();
    }
}
