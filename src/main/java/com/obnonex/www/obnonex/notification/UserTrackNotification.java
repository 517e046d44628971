/*
 * Turns a push payload about a user's new track into a local notification. execute parses the
 * track and user JSON strings from the Bundle and saves both to the local database through
 * insertTrackData and insertUserData. It then builds a notification whose tap, dismissal and two
 * buttons send broadcasts to NotificationActionReceiver, each carrying the same user_id and
 * track_id extras. The payload's sound flag picks the defaults, the priority and, on API 26 and
 * later, the channel. The notification is posted under one fixed id, and a received event is
 * recorded last.
 */
package com.obnonex.www.obnonex.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NotificationImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTrackNotification {
    /**
     * Posting again with this same id replaces the notification already shown. The image loader is
     * given this id as well.
     */
    public static final int NOTIFICATION_ID = 14;
    /**
     * These action strings are set on the broadcast intents for play, for view and tap, and for
     * dismissal. They are package-private so that other classes in this package can compare a
     * received intent's action against them.
     */
    static final String PLAY =
            "com.obnonex.www.obnonex.latest-user-track-notification.play";
    static final String ACTION =
            "com.obnonex.www.obnonex.latest-user-track-notification.action";
    static final String DISMISS =
            "com.obnonex.www.obnonex.latest-user-track-notification.dismiss";
    private static final String DATA = "data";
    private static final String USER = "user";
    private static final String TRACK = "track";
    /**
     * Value used for client_flags when the payload has no such key.
     */
    private static final String SOUND_ON = "1";
    private static final String ID = "id";
    private static final String CLIENT_FLAGS = "client_flags";
    private static final String NOTIFICATION_TITLE = "notification_title";

    /**
     * A JSONException from a missing or mistyped key ends this method before anything is posted,
     * and it is only logged. The database inserts run first, so their rows can already be saved
     * when a later key such as picture or title is missing.
     */
    public static void execute(Context context, Bundle data) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat
                .from(context);

        // init notificationBuilder
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "general");

        try {
            // Both values arrive as JSON text stored as Bundle strings. The user object keeps its
            // profile fields under data, while its id sits at the top level.
            JSONObject jsonTrackData = new JSONObject(data.getString(TRACK));
            JSONObject jsonUserData = new JSONObject(data.getString(USER));
            JSONObject userData = jsonUserData.getJSONObject(DATA);

            // insert track and user data into database
            insertTrackData(context, jsonTrackData);
            // Each helper catches its own JSONException. A malformed track therefore still lets
            // the user be saved, and execution continues below.
            insertUserData(context, jsonUserData);

            // extract content to set in notification
            String contentTitle, contentText;

            String iconUrl = userData.getString("picture");
            String userName = String.format("%s %s", userData
                            .getString("first_name"),
                    userData.getString("last_name")
            );
            String title = jsonTrackData.getString("title");
            // Bundle.getString returns null for an absent key, which selects the else branch.
            // Example: first_name Sam, last_name Ray, title Intro and notification_title New track
            // give the title New track and the text Sam Ray - Intro. Without notification_title
            // the same data gives the title Sam Ray and the text Intro.
            if (data.getString(NOTIFICATION_TITLE) != null) {
                contentTitle = data.getString(NOTIFICATION_TITLE);
                contentText = String.format("%s - %s", userName, title);
            } else {
                contentTitle = userName;
                contentText = title;
            }

            // These extras are shared by every PendingIntent and by the saved event. user_id is
            // stored as a long and track_id as an int, so readers must use getLong and getInt
            // respectively.
            Bundle extras = new Bundle();
            extras.putLong("user_id",
                    jsonTrackData.getLong("user_id")
            );
            extras.putInt("track_id",
                    jsonTrackData.getInt(ID)
            );

            // build notification
            notificationBuilder
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(getViewIntent(context, extras))
                    .setDeleteIntent(getDeleteIntent(context, extras))
                    .setSmallIcon(R.drawable.ic_headset_white_24dp)
                    .setColor(ContextCompat.getColor(context, R.color.notification_green))
                    .addAction(R.drawable.ic_play_arrow_white_24dp, context.getString(R.string.play),
                            getPlayIntent(context, extras)
                    )
                    .addAction(
                            R.drawable.ic_visibility_white_24dp, context.getString(R.string.view),
                            getViewIntent(context, extras)
                    )
                    .setAutoCancel(true);

            // A missing client_flags key falls back to 1. Integer.valueOf throws
            // NumberFormatException on non-numeric text, and only JSONException is caught here, so
            // that exception leaves this method.
            int clientFlags = Integer.valueOf(
                    data.getString(CLIENT_FLAGS, SOUND_ON)
            );

            // determine notification alert mode
            // set notification priority
            if (ObnonexNotification.isSoundOn(clientFlags)) {
                // Defaults and priority control the alert before API 26. From API 26 on, the
                // channel's settings apply instead, so the channel id set below replaces the
                // general id the builder was created with.
                notificationBuilder.setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(Notification.PRIORITY_HIGH);
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    // Assign notification channel
                    NotificationChannel notificationChannel = ObnonexNotification
                            .getNewReleaseNotificationChannel(context);
                    notificationBuilder.setChannelId(notificationChannel.getId());
                }
            } else {
                // Without sound only the notification light is used and priority stays at default.
                // On API 26 and later the general channel is chosen.
                notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS)
                        .setPriority(Notification.PRIORITY_DEFAULT);
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    // Assign notification channel
                    NotificationChannel notificationChannel = ObnonexNotification
                            .getGeneralNotificationChannel(context);
                    notificationBuilder.setChannelId(notificationChannel.getId());
                }
            }

            // execute networkIOTask to load user image into notification
            new NotificationImageLoader(NOTIFICATION_ID, context, notificationBuilder)
                    .execute(Uri.parse(iconUrl));

            // notify that a new user released a track was received
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

            // make notification received event
            SaveNotificationEvent.execute(context, 5, 1, extras);
        } catch (JSONException e) {
            Log.e(ChannelTrackNotification.class.getName(), e.toString());
        }
    }

    /**
     * Copies the track JSON into a Track entity and inserts it through the content DAO. video_url
     * is the only optional key and becomes null when absent. Any other missing key throws before
     * the insert, so no partial track is written, and the error is only logged.
     */
    private static void insertTrackData(Context context, JSONObject jsonTrack) {
        Track track = new Track();

        // save track to database
        try {
            track.setTrackId(
                    jsonTrack.getInt(ID)
            );
            track.setTitle(
                    jsonTrack.getString("title")
            );
            track.setUserId(
                    jsonTrack.getInt("user_id")
            );
            track.setUploadTs(
                    jsonTrack.getInt("upload_ts")
            );
            track.setUrl(
                    jsonTrack.getString("url")
            );
            track.setDuration(
                    jsonTrack.getInt("duration")
            );
            track.setState(
                    jsonTrack.getInt("state")
            );
            track.setTags(
                    jsonTrack.getString("tags")
            );
            track.setVideoUrl(
                    jsonTrack.optString("video_url", null)
            );

            // insert track in database
            ObnonexDatabase database = ObnonexDatabase.getInstance(context);
            database.getContentDao().insert(track);
            Log.d(UserTrackNotification.class.getName(), "track inserted");
        } catch (JSONException e) {
            Log.e(ChannelTrackNotification.class.getName(), e.toString());
        }
    }

    /**
     * Builds a User from two levels of the payload: the id comes from the outer object, and the
     * names, bio and picture come from its data object. It then inserts the user through the
     * upsert DAO. Every key is required, and a missing one skips the insert.
     */
    private static void insertUserData(Context context, JSONObject jsonUser) {
        try {
            JSONObject jsonUserData = jsonUser.getJSONObject(DATA);

            User user = new User();

            user.setUserId(
                    jsonUser.getInt(ID)
            );
            user.setFirstName(
                    jsonUserData.getString("first_name")
            );
            user.setLastName(
                    jsonUserData.getString("last_name")
            );
            user.setBio(
                    jsonUserData.getString("bio")
            );
            user.setPicture(
                    jsonUserData.getString("picture")
            );

            // insert user in database
            ObnonexDatabase database = ObnonexDatabase.getInstance(context);
            database.getUpsertDao().insert(user);
            Log.d(UserTrackNotification.class.getName(), "user inserted");
        } catch (JSONException e) {
            Log.e(UserTrackNotification.class.getName(), e.toString());
        }
    }

    /**
     * All three PendingIntents use request code 0 but differ by action, so the system keeps them
     * apart. Intents with the same action match, and FLAG_UPDATE_CURRENT overwrites the stored
     * extras with the newest ones. The two view-intent calls in execute therefore yield one
     * PendingIntent.
     */
    private static PendingIntent getViewIntent(Context context, Bundle extras) {
        // create intent to send to receiver
        Intent viewIntent = new Intent(
                ACTION, null, context, NotificationActionReceiver.class
        );
        viewIntent.putExtras(extras);

        // create and return pendingIntent to NotificationActionReceiver
        return PendingIntent.getBroadcast(
                context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Broadcast sent by the play button, carrying the same extras as the view intent.
     */
    private static PendingIntent getPlayIntent(Context context, Bundle extras) {
        // create intent to send to receiver
        Intent playIntent = new Intent(
                PLAY, null, context, NotificationActionReceiver.class
        );
        playIntent.putExtras(extras);

        // create and return pendingIntent to NotificationActionReceiver
        return PendingIntent.getBroadcast(
                context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    /**
     * Broadcast sent when the user clears the notification.
     */
    private static PendingIntent getDeleteIntent(Context context, Bundle extras) {
        // create intent to send to receiver
        Intent dismissIntent = new Intent(
                DISMISS, null, context, NotificationActionReceiver.class
        );
        dismissIntent.putExtras(extras);

        // create and return pendingIntent to NotificationActionReceiver
        return PendingIntent.getBroadcast(
                context, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }
}
