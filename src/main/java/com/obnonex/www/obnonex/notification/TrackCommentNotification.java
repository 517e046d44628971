/*
 * Shows a notification when someone comments on a track. execute reads the commenter's name, the
 * track title and the ids from the push extras. It builds a general-channel notification whose tap
 * and dismiss broadcasts reach NotificationActionReceiver with the track and user ids, and hands
 * the builder to NotificationImageLoader with the picture URI. It then posts the notification and
 * reports a SHOWN event carrying the full raw extras.
 */
package com.obnonex.www.obnonex.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.NotificationImageLoader;

public class TrackCommentNotification {

    /**
     * Fixed id, so each new comment notification replaces the previous one rather than stacking.
     */
    public static final int NOTIFICATION_ID = 15;

    static final String ACTION = "com.obnonex.www.obnonex.track-comment-notification.action";
    static final String DISMISS = "com.obnonex.www.obnonex.track-comment-notification.dismiss";

    public static void execute(Context context, Bundle extras) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        String picture = extras.getString("picture");
        Resources resources = context.getResources();
        // Text is first_name, last_name and the commented_on_audio string joined by spaces, e.g. A
        // and B give "A B " followed by that string; a missing name part is formatted as the word
        // null.
        String text = String.format("%s %s %s", extras.getString("first_name"),
                extras.getString("last_name"), resources.getString(R.string.commented_on_audio));

        Bundle data = new Bundle();
        // track_id is stored as an int and user_id as a long, so readers must use getInt and
        // getLong; a missing or non-numeric id string throws NumberFormatException and nothing is
        // posted.
        data.putInt("track_id", Integer.valueOf(extras.getString("track_id")));
        data.putLong("user_id", Long.valueOf(extras.getString("user_id")));

        notificationBuilder
                .setContentTitle(extras.getString("title"))
                .setContentText(text)
                .setContentIntent(getNotificationIntent(context, data))
                .setDeleteIntent(getDeleteIntent(context, data))
                .setSmallIcon(R.drawable.ic_headset_white_24dp)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = ObnonexNotification.getGeneralNotificationChannel(context);
            notificationBuilder.setChannelId(notificationChannel.getId());
        }

        // The loader receives the same notification id and builder that the notify call below
        // uses, so both refer to one notification.
        NotificationImageLoader notificationIconLoader = new NotificationImageLoader(
                NOTIFICATION_ID, context, notificationBuilder);
        notificationIconLoader.execute(Uri.parse(picture));

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            // Unlike the tap payload, the event carries every raw extra string, not just the
            // parsed ids.
            SaveNotificationEvent.execute(context,
                    ObnonexNotification.Type.GCM_TRACK_COMMENT,
                    ObnonexNotification.Event.SHOWN, extras);
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes successive comment notifications reuse one
     * PendingIntent per action, with the newest ids replacing the old extras.
     */
    private static PendingIntent getNotificationIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(ACTION, null, context, NotificationActionReceiver.class);
        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent getDeleteIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(DISMISS, null, context, NotificationActionReceiver.class);
        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
