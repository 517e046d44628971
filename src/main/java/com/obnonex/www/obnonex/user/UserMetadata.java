/*
 * Pairs a User with the timestamp and following status that came with it in a profile list.
 * Equality covers all three, so list diffing can notice a status change.
 */
package com.obnonex.www.obnonex.user;

public class UserMetadata {

    private User mUser;
    private int mTimestamp;
    private int mFollowingType;

    public UserMetadata(User user, int timestamp, int followingType) {
        mUser = user;
        mTimestamp = timestamp;
        mFollowingType = followingType;
    }

    public int getTimestamp() {
        return mTimestamp;
    }

    public int getFollowingType() {
        return mFollowingType;
    }

    public User getUser() {
        return mUser;
    }

    /** The following status under the name the list screens read. */
    public int getFollowStatus() {
        return mFollowingType;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UserMetadata)) {
            return false;
        }

        UserMetadata userMetadata = (UserMetadata) obj;

        // Delegates to User.equals, so a changed name or picture also counts as changed content.
        return getUser().equals(userMetadata.getUser()) &&
                (mTimestamp == userMetadata.getTimestamp()) &&
                (mFollowingType == userMetadata.getFollowingType());
    }
}
