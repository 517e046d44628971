/*
 * Follows or unfollows a user with an optimistic status update. The listener first gets a pending
 * status, then a POST with the followee id and type 1 or 0 is queued. On failure the listener gets
 * onError and then the status from before the change.
 */
package com.obnonex.www.obnonex.user;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obnonex.www.obnonex.util.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowing {

    private static final String FOLLOWEE_USER_ID = "followee_user_id";
    private static final String TYPE = "type";

    public interface UserFollowingListener {
        void onStatusChange(long userId, int status);

        /**
         * i is the posted type, 1 for follow and 0 for unfollow, which equal
         * FollowingType.FOLLOWED and FollowingType.UNFOLLOWED.
         */
        void onSuccess(long userId, int i);

        void onError();
    }

    public static void follow(Context context, long userId, UserFollowingListener listener) {
        listener.onStatusChange(userId, User.FollowingType.FOLLOWING);
        // statusOnError is the state from before the change, used to undo the pending status if
        // the request fails.
        execute(context, userId, 1, User.FollowingType.UNFOLLOWED, listener);
    }

    public static void unfollow(Context context, long userId, UserFollowingListener listener) {
        listener.onStatusChange(userId, User.FollowingType.UNFOLLOWING);
        execute(context, userId, 0, User.FollowingType.FOLLOWED, listener);
    }

    private static void execute(Context context, long userId, int type,
                                final int statusOnError, final UserFollowingListener listener) {

        JSONObject postParams = new JSONObject();
        try {
            postParams.put(FOLLOWEE_USER_ID, userId);
            postParams.put(TYPE, type);
        } catch (JSONException e) {
            Log.e(UserFollowing.class.getName(), e.toString());
        }

        final String url = "https://api.audio.example/following/";

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url,
                postParams,
                response -> {
                    listener.onSuccess(userId, type);
                },
                error -> {
                    // onError comes before the rollback. For example, a failed follow of user 7
                    // reports onError and then onStatusChange(7, UNFOLLOWED).
                    listener.onError();
                    listener.onStatusChange(userId, statusOnError);
                    Log.e(UserFollowing.class.getName(), error.toString());
                });

        NetworkClient.getInstance(context).enqueueRequest(request);
    }
}
