/*
 * A Region subclass that carries a list of channel items and an expanded flag, which
 * ChannelRowHolder reads and flips on header clicks. Its Region overrides return fixed values:
 * merge returns a new empty Bundle, and contains and intersects return false.
 */
package app.channels;

import android.os.Bundle;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.Region;

import java.util.List;

public class SelectableSection extends Region {
    boolean selected;
    List items;

    @Override
    public Object merge(Region region) {
        return new Bundle();
    }

    @Override
    public boolean contains(Region region) {
        return false;
    }

    @Override
    public boolean intersects(Region region) {
        return false;
    }

    public SelectableSection(List items, boolean selected) {
        super();
        this.items = items;
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public List getItems() {
        return items;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    @Override
    public int size() {
        // Returns the channel_row layout resource id rather than a count of items.
        return R.layout.channel_row;
    }
}
