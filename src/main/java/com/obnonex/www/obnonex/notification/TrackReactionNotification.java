/*
 * Shows a notification when someone likes a track. execute puts track_id, parsed as a long, in the
 * tap and dismiss payload. It titles the notification with the liker's name and the liked_audio
 * string and uses the track title as the text. It passes the builder and picture URI to
 * NotificationImageLoader, posts the notification and reports a SHOWN event with the raw extras.
 * ACTION and DISMISS are public here, unlike in the sibling classes.
 */
package com.obnonex.www.obnonex.notification;

import android.app.Notification;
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

public class TrackReactionNotification {

    private static final int NOTIFICATION_ID = 16;

    public static final String ACTION = "com.obnonex.www.obnonex.track-reaction-notification.action";
    public static final String DISMISS = "com.obnonex.www.obnonex.track-reaction-notification.dismiss";

    public static void execute(Context context, Bundle extras) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The general channel id is given here; on API 26 and later it is set again below, after
        // getGeneralNotificationChannel ensures the channel exists.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, ObnonexNotification.GENERAL_CHANNEL_ID);

        Bundle data = new Bundle();
        // Here track_id is a long, whereas the comment notification stores it as an int; a missing
        // or non-numeric value throws NumberFormatException before anything is shown.
        data.putLong("track_id", Long.parseLong(extras.getString("track_id")));

        String picture = extras.getString("picture");
        Resources resources = context.getResources();
        // The order is swapped from the comment notification: the name sentence is the title and
        // the track title is the body text.
        String title = String.format("%s %s %s", extras.getString("first_name"),
                extras.getString("last_name"), resources.getString(R.string.liked_audio));

        notificationBuilder
                .setContentTitle(title)
                .setContentText(extras.getString("title"))
                .setContentIntent(getNotificationIntent(context, data))
                .setDeleteIntent(getDeleteIntent(context, data))
                .setSmallIcon(R.drawable.ic_headset_white_24dp)
                .setPriority(Notification.PRIORITY_HIGH)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = ObnonexNotification.getGeneralNotificationChannel(context);
            notificationBuilder.setChannelId(notificationChannel.getId());
        }

        NotificationImageLoader notificationIconLoader = new NotificationImageLoader(
                NOTIFICATION_ID, context, notificationBuilder);
        notificationIconLoader.execute(Uri.parse(picture));

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            SaveNotificationEvent.execute(context,
                    ObnonexNotification.Type.GCM_TRACK_REACTION,
                    ObnonexNotification.Event.SHOWN, extras);
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means successive reaction notifications share one
     * tap PendingIntent, with the latest track_id overwriting the earlier extras.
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
