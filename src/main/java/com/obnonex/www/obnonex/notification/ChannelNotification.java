/*
 * Posts a big-picture notification about a channel from a message bundle, with tap and dismiss
 * both sent as broadcasts to NotificationActionReceiver. The picture is downloaded synchronously
 * with Glide before the notification is built, so the calling thread waits on the network. Only
 * the channel id is carried into the intents, and an event is reported through
 * SaveNotificationEvent once the notification is posted.
 */
package com.obnonex.www.obnonex.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.fcm.FCMNotificationService;

import java.util.concurrent.ExecutionException;

public class ChannelNotification {

    /**
     * Fixed id, so each new channel notification replaces the one still shown.
     */
    private static final int NOTIFICATION_ID = 10;
    static final String ACTION = "com.obnonex.www.obnonex.latest-channel-notification.action";
    static final String DISMISS = "com.obnonex.www.obnonex.latest-channel-notification.dismiss";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String BIG_PICTURE_URL = "big_picture_url";
    private static final String CHANNEL_ID = "channel_id";

    public static void execute(final Context context, Bundle bundle) {
        NotificationManager notificationManager = (NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        String title = bundle.getString(TITLE);
        String message = bundle.getString(MESSAGE);
        String bigPictureURL = bundle.getString(BIG_PICTURE_URL);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        Bitmap bitmap = null;

        try {
            // get() blocks until Glide delivers a bitmap sized for 512 by 256 or fails; on failure
            // the exception is logged, bitmap stays null and the style is given null.
            bitmap = Glide.with(context)
                    .asBitmap()
                    .load(bigPictureURL)
                    .submit(512, 256)
                    .get();
        } catch (ExecutionException e) {
            Log.e(FCMNotificationService.class.getName(), e.getMessage());
        } catch (InterruptedException e) {
            Log.e(FCMNotificationService.class.getName(), e.getMessage());
        }
        bigPictureStyle.bigPicture(bitmap);
        bigPictureStyle.setSummaryText(message);

        Bundle extras = new Bundle();
        // Only channel_id is forwarded; the title, message and picture URL do not reach the
        // receiver.
        extras.putString(CHANNEL_ID, bundle.getString(CHANNEL_ID));

        builder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(getNotificationIntent(context, extras))
                .setDeleteIntent(getDeleteIntent(context, extras))
                .setSmallIcon(R.drawable.ic_headset_white_24dp)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                .setStyle(bigPictureStyle)
                .setAutoCancel(true);

        // From Android O a notification needs a channel, so the general channel is attached there;
        // older versions have no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(ObnonexNotification.getGeneralNotificationChannel(context).getId());
        }

        // If the system returns no manager, nothing is posted and no event is reported.
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
            SaveNotificationEvent.execute(context, 1, 1, extras);
        }
    }

    private static PendingIntent getNotificationIntent(Context context, Bundle extras) {
        Intent notificationIntent = new Intent(ChannelNotification.ACTION,
                null,
                context,
                NotificationActionReceiver.class);
        notificationIntent.putExtras(extras);
        // The tap and dismiss intents share request code 0 but differ by action, so they are
        // separate PendingIntents; FLAG_UPDATE_CURRENT makes a later notification overwrite the
        // extras of an earlier one with the same action.
        return PendingIntent.getBroadcast(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent getDeleteIntent(Context context, Bundle extras) {
        Intent notificationIntent = new Intent(ChannelNotification.DISMISS,
                null,
                context,
                NotificationActionReceiver.class);
        notificationIntent.putExtras(extras);
        return PendingIntent.getBroadcast(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
