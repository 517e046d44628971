package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.content.Intent;

import com.obnonex.www.obnonex.ChannelActivity;

import app.profile.FollowManager;

/**
 * The track actions that list screens offer (report, react, comments, follow, publish), each handed
 * to the screen or request that does it.
 */
public abstract class TrackActions {

    public static void report(Context context, int trackId) {
        IntentUtils.showTrackReportDialog(context, trackId);
    }

    /** A reaction of 1 likes the track, 0 takes the like back. */
    public static void react(Context context, int trackId, int reaction) {
        IntentUtils.updateReaction(context, trackId, reaction);
    }

    public static void setReaction(Context context, int trackId, int reaction) {
        react(context, trackId, reaction);
    }

    /** Opens the track's comment list; userId is the track's owner. */
    public static void comment(Context context, int trackId, long userId) {
        IntentUtils.openCommentList(context, trackId, userId);
    }

    public static void openComments(Context context, int trackId, long userId) {
        comment(context, trackId, userId);
    }

    public static void showComments(Context context, int trackId, long userId) {
        comment(context, trackId, userId);
    }

    public static void follow(Context context, long userId, FollowManager.FollowCallback callback) {
        IntentUtils.followUser(context, userId, callback);
    }

    /**
     * Opens the channel the recording goes to; ChannelActivity publishes the recording it finds in
     * "recording_path" while showing the upload progress.
     */
    public static void publishRecording(Context context, String recordingPath, long userId, String channelId) {
        Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra("recording_path", recordingPath);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }
}
