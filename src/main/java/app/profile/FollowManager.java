package app.profile;

import android.content.Context;

import com.obnonex.www.obnonex.user.UserFollowing;

/**
 * Follow and unfollow a user through UserFollowing. The callback first gets the interim state
 * (onStateChanged -2 or -1), then onFollowed with 1 (followed) or 0 (unfollowed); a failure gives
 * onError and the earlier state back.
 */
public abstract class FollowManager {

    public interface FollowCallback {
        void onFollowed(long userId, int status);

        void onStateChanged(long userId, int status);

        void onError();
    }

    /** The same callback as used by the download list. */
    public interface DownloadCallback extends FollowCallback {
    }

    public static void followUser(Context context, long userId, FollowCallback callback) {
        UserFollowing.follow(context, userId, listener(callback));
    }

    public static void unfollowUser(Context context, long userId, FollowCallback callback) {
        UserFollowing.unfollow(context, userId, listener(callback));
    }

    private static UserFollowing.UserFollowingListener listener(FollowCallback callback) {
        return new UserFollowing.UserFollowingListener() {
            @Override
            public void onStatusChange(long userId, int status) {
                callback.onStateChanged(userId, status);
            }

            @Override
            public void onSuccess(long userId, int status) {
                callback.onFollowed(userId, status);
            }

            @Override
            public void onError() {
                callback.onError();
            }
        };
    }
}
