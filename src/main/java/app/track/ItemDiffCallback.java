package app.track;

import androidx.recyclerview.widget.g_2;

import app.data.PlaybackRecord;

public class ItemDiffCallback extends g_2.f_2 {

    @Override
    public boolean a(Object oldItem, Object newItem) {
        return isSameItem((PlaybackRecord) oldItem, (PlaybackRecord) newItem);
    }

    @Override
    public boolean b(Object oldItem, Object newItem) {
        return hasSameIds((PlaybackRecord) oldItem, (PlaybackRecord) newItem);
    }

    /**
     * A null first record never matches. A null second record goes to equals.
     */
    public boolean isSameItem(PlaybackRecord one, PlaybackRecord two) {
        if (one == null) {
            return false;
        }
        return one.equals(two);
    }

    /**
     * Matches only when both the podcast ids and the genre ids are equal. A null record or a null
     * podcast or genre throws.
     */
    public boolean hasSameIds(PlaybackRecord one, PlaybackRecord two) {
        return one.getPodcast().getId() == two.getPodcast().getId() &&
                one.getGenre().getId() == two.getGenre().getId();
    }
}
