/*
 * Shows a notification that a user started following, built from a message bundle holding the
 * follower's names, picture URL and user id. The text joins first and last name with a localized
 * phrase. The user id is parsed into the extras that the tap and dismiss broadcasts carry. The
 * picture URL goes to NotificationImageLoader before the notification is posted under a fixed id.
 */
package com.obnonex.www.obnonex.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.NotificationImageLoader;

public class FollowerNotification {

    static final String ACTION = "com.obnonex.www.obnonex.started-following-notification.action";
    static final String DISMISS = "com.obnonex.www.obnonex.started-following-notification" +
            ".dismiss";
    public static final int NOTIFICATION_ID = 13;

    public static void execute(final Context context, Bundle bundle) {
        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String userPicture = bundle.getString("picture");
        // String.format prints a missing first_name or last_name as the word null.
        String message = String.format("%s %s %s", bundle.getString("first_name"),
                bundle.getString("last_name"),
                context.getResources().getString(R.string.started_following));
        Bundle extras = new Bundle();
        // user_id arrives as a string and is stored as a long; a missing or non-numeric value
        // makes Long.valueOf throw NumberFormatException, which nothing here catches.
        extras.putLong("user_id", Long.valueOf(bundle.getString("user_id")));

        // The title is always the app name; the follower appears only in the text.
        builder.setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(getNotificationIntent(context, extras))
                .setDeleteIntent(getDeleteIntent(context, extras))
                .setSmallIcon(R.drawable.ic_headset_white_24dp)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(ObnonexNotification.getGeneralNotificationChannel(context).getId());
        }

        // The loader receives the same id and builder as the notify call below.
        NotificationImageLoader notificationIconLoader = new NotificationImageLoader(NOTIFICATION_ID, context,
                builder);
        Uri uri = Uri.parse(userPicture);
        notificationIconLoader.execute(uri);

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
            // Unlike the channel notifications, the event is reported with the incoming bundle
            // rather than the extras; with no manager, nothing is posted and no event is sent.
            SaveNotificationEvent.execute(context, 4, 1, bundle);
        }
    }

    private static PendingIntent getNotificationIntent(Context context, Bundle extras) {
        Intent notificationIntent = new Intent(FollowerNotification.ACTION,
                null,
                context,
                NotificationActionReceiver.class);
        notificationIntent.putExtras(extras);
        return PendingIntent.getBroadcast(context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent getDeleteIntent(Context context, Bundle extras) {
        Intent notificationIntent = new Intent(FollowerNotification.DISMISS,
                null,
                context,
                NotificationActionReceiver.class);
        notificationIntent.putExtras(extras);
        return PendingIntent.getBroadcast(context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
