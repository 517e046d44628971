/*
 * DiffUtil callback for the sectioned channel list, where each entry is one category holding a
 * list of channels. Sections match by category, and a matched section counts as unchanged only
 * when its category name and all its channels, in order, are equal.
 */
package com.obnonex.www.obnonex.util;

import androidx.recyclerview.widget.DiffUtil;

import com.obnonex.www.obnonex.ChannelSectionListFragment;
import com.obnonex.www.obnonex.channel.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelSectionDiffCallback extends DiffUtil.Callback {
    private List<ChannelSectionListFragment.ChannelSectionEntity> oldChannelSections;
    private List<ChannelSectionListFragment.ChannelSectionEntity> newChannelSections;

    public ChannelSectionDiffCallback(
            List<ChannelSectionListFragment.ChannelSectionEntity> oldChannelSections,
            List<ChannelSectionListFragment.ChannelSectionEntity> newChannelSections) {
        this.oldChannelSections = oldChannelSections;
        this.newChannelSections = newChannelSections;
    }

    @Override
    public int getOldListSize() {
        return oldChannelSections.size();
    }

    @Override
    public int getNewListSize() {
        return newChannelSections.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Category is compared with ==, so matching depends on the category value alone, not on
        // the name or the channels.
        return oldChannelSections.get(oldItemPosition).getCategory() ==
                newChannelSections.get(newItemPosition).getCategory();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ChannelSectionListFragment.ChannelSectionEntity oldChannelSection =
                oldChannelSections.get(oldItemPosition);
        ChannelSectionListFragment.ChannelSectionEntity newChannelSection =
                newChannelSections.get(newItemPosition);
        String oldCategoryName = oldChannelSection.getCategoryName();
        String newCategoryName = newChannelSection.getCategoryName();

        // Null-aware name check: two null names pass, a null old name against a set new one fails,
        // and equals covers the rest, including a set old name against a null new one.
        if (oldCategoryName == null && newCategoryName != null)
            return false;

        if (oldCategoryName != null && !oldCategoryName.equals(newCategoryName))
            return false;

        ArrayList<Channel> oldChannels = oldChannelSection.getChannels();
        ArrayList<Channel> newChannels = newChannelSection.getChannels();

        // A size difference settles the result before the loop, which also keeps get(i) on the new
        // list in range.
        if (oldChannels.size() != newChannels.size())
            return false;

        // Order matters: [A, B] against [B, A] fails at i = 0 even though both lists hold the same
        // channels.
        for (int i = 0; i < oldChannels.size(); i++) {
            if (!oldChannels.get(i).equalsTo(newChannels.get(i)))
                return false;
        }

        return true;
    }
}
