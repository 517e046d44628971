/*
 * Tells DiffUtil how two channel lists differ: channels are the same item when their ids are equal
 * and unchanged when equalsTo holds, so the adapter updates only added, removed, moved or changed
 * rows.
 */
package com.obnonex.www.obnonex.util;

import androidx.recyclerview.widget.DiffUtil;

import com.obnonex.www.obnonex.channel.Channel;

import java.util.List;

public class ChannelDiffCallback extends DiffUtil.Callback {
    private List<Channel> oldChannels;
    private List<Channel> newChannels;

    public ChannelDiffCallback(List<Channel> oldChannels,
                               List<Channel> newChannels) {
        this.oldChannels = oldChannels;
        this.newChannels = newChannels;
    }

    @Override
    public int getOldListSize() {
        return oldChannels.size();
    }

    @Override
    public int getNewListSize() {
        return newChannels.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldChannels.get(oldItemPosition).getId()
                .equals(newChannels.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // DiffUtil asks this only for pairs already matched by id; a false result makes that row
        // rebind.
        return oldChannels.get(oldItemPosition).equalsTo(newChannels.get(newItemPosition));
    }
}
