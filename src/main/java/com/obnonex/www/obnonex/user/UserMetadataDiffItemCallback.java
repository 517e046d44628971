/*
 * Tells DiffUtil two entries are the same row when their user ids match. They count as unchanged
 * only when UserMetadata.equals holds, so a status change rebinds the row instead of replacing it.
 */
package com.obnonex.www.obnonex.user;

import androidx.recyclerview.widget.DiffUtil;

public class UserMetadataDiffItemCallback extends DiffUtil.ItemCallback<UserMetadata> {

    @Override
    public boolean areItemsTheSame(UserMetadata oldItem, UserMetadata newItem) {
        return oldItem.getUser().getId() == newItem.getUser().getId();
    }

    @Override
    public boolean areContentsTheSame(UserMetadata oldItem, UserMetadata newItem) {
        return oldItem.equals(newItem);
    }
}
