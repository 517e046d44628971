/*
 * Both DiffUtil checks are passed to one UserMetadataDiffItemCallback. FollowEntry is a
 * UserMetadata, so the rows go to it unchanged.
 */
package app.profile;

import androidx.recyclerview.widget.DiffUtil;

import com.obnonex.www.obnonex.user.UserMetadataDiffItemCallback;

/**
 * Profile rows are the same row when the user is; UserMetadataDiffItemCallback decides.
 */
public class ProfileDiffCallback extends DiffUtil.ItemCallback<FollowEntry> {
    /**
     * One instance is held and reused for every comparison this callback makes.
     */
    private final UserMetadataDiffItemCallback callback = new UserMetadataDiffItemCallback();

    @Override
    public boolean areItemsTheSame(FollowEntry oldItem, FollowEntry newItem) {
        return callback.areItemsTheSame(oldItem, newItem);
    }

    @Override
    public boolean areContentsTheSame(FollowEntry oldItem, FollowEntry newItem) {
        return callback.areContentsTheSame(oldItem, newItem);
    }
}
