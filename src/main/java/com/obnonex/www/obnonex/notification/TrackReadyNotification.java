/*
 * Marks a track as ready and notifies its owner. execute parses user_id and track_id from the push
 * extras and sets state to 0 on the matching rows of the Track content URI. It then posts a
 * general-channel notification whose tap and dismiss broadcasts carry only the user id, and
 * reports a SHOWN event with the raw extras.
 */
package com.obnonex.www.obnonex.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.ObnonexContract;

public class TrackReadyNotification {

    /**
     * Fixed id, so a second ready track replaces the first notification rather than adding
     * another.
     */
    public static final int NOTIFICATION_ID = 12;

    static final String ACTION = "com.obnonex.www.obnonex.track-ready-notification.action";
    static final String DISMISS = "com.obnonex.www.obnonex.track-ready-notification.dismiss";

    public static void execute(Context context, Bundle extras) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        // Both ids are parsed before any write, so a missing or non-numeric value throws and
        // leaves the track rows unchanged.
        long userId = Long.parseLong(extras.getString("user_id"));
        long trackId = Long.parseLong(extras.getString("track_id"));

        ContentValues contentValues = new ContentValues();
        contentValues.put("state", Integer.valueOf(0));

        // The update runs synchronously through the content resolver and touches every row whose
        // track_id equals the parsed id; if no row matches, nothing changes and the notification
        // is still posted.
        context.getContentResolver().update(ObnonexContract.Track.CONTENT_URI, contentValues,
                "track_id = ?", new String[]{String.valueOf(trackId)});

        Resources resources = context.getResources();

        Bundle data = new Bundle();
        // Only the user id travels with the tap and dismiss broadcasts; the track id is not
        // included.
        data.putLong("user_id", userId);

        notificationBuilder
                .setContentTitle(resources.getString(R.string.track_ready_to_play))
                .setContentText(extras.getString("title"))
                .setContentIntent(getNotificationIntent(context, data))
                .setDeleteIntent(getDeleteIntent(context, data))
                .setSmallIcon(R.drawable.ic_headset_white_24dp)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                .setAutoCancel(true);

        // Uses the general channel, so on API 26 and later the ready notice is low importance and
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = ObnonexNotification.getGeneralNotificationChannel(context);
            notificationBuilder.setChannelId(notificationChannel.getId());
        }

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            SaveNotificationEvent.execute(context,
                    ObnonexNotification.Type.GCM_TRACK_READY,
                    ObnonexNotification.Event.SHOWN, extras);
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means successive ready notifications share one tap
     * PendingIntent, with the newest user id replacing the old extras.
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
