/*
 * Turns a live-station push payload into a posted notification. execute parses the station JSON
 * and queues a database insert of that station on the database executor. It then blocks while
 * Glide fetches the big picture and builds a big-picture notification whose tap and dismiss
 * broadcasts go to NotificationActionReceiver carrying only the station id. After posting, it
 * reports a SHOWN event through SaveNotificationEvent with that same id bundle. The two private
 * helpers build the broadcasts and differ only in their action string.
 */
package com.obnonex.www.obnonex.notification;

import android.app.NotificationChannel;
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
import com.obnonex.www.obnonex.data.LiveStationEntity;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.fcm.FCMNotificationService;
import com.obnonex.www.obnonex.live.FetchLiveStationList;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStationNotification {
    /**
     * Fixed id, so a new live-station notification replaces the one already shown instead of
     * stacking beside it.
     */
    private static final int NOTIFICATION_ID = 17;
    private static final String MESSAGE = "message";
    private static final String TITLE = "title";
    private static final String STATION = "station";
    private static final String BIG_PICTURE_URL = "big_picture_url";
    static final String ACTION = "com.obnonex.www.obnonex.live-station-notification.action";
    static final String DISMISS = "com.obnonex.www.obnonex.live-station-notification.dismiss";
    public static final String STATION_ID = "station_id";

    /**
     * The data bundle must hold the station JSON under STATION; title, message and big_picture_url
     * are read as plain strings.
     */
    public static void execute(final Context context, Bundle data) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

        LiveStationEntity liveStationEntity;
        try {
            // Malformed station JSON lands in the catch below, which logs and returns before
            // anything is inserted or shown.
            liveStationEntity = FetchLiveStationList.getLiveStationEntity(new JSONObject(data.getString(STATION)));
            final LiveStationEntity finalLiveStationEntity = liveStationEntity;
            // The insert runs on the database executor, so it may finish after the notification is
            // posted; execute does not wait for it.
            ObnonexDatabase.getDatabaseExecutor().execute(() ->
                    ObnonexDatabase.getInstance(context).getLiveStationDao().insert(finalLiveStationEntity));
        } catch (JSONException e) {
            Log.e(LiveStationNotification.class.getName(), e.toString());
            return;
        }

        String title = data.getString(TITLE);
        String message = data.getString(MESSAGE);
        String bigPictureUrl = data.getString(BIG_PICTURE_URL);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        // Stays null when the image load fails, and the notification is still built and posted
        // with that null picture.
        Bitmap bigImage = null;
        try {
            // get() blocks the calling thread until Glide has produced a 512 by 256 bitmap or
            // failed.
            bigImage = Glide
                    .with(context)
                    .asBitmap()
                    .load(bigPictureUrl)
                    .submit(512, 256)
                    .get();
        } catch (ExecutionException e) {
            Log.e(FCMNotificationService.class.getName(), e.toString());
        } catch (InterruptedException e) {
            Log.e(FCMNotificationService.class.getName(), e.toString());
        }

        bigPictureStyle.bigPicture(bigImage);
        bigPictureStyle.setSummaryText(message);

        Bundle intentData = new Bundle();
        // Only the station id travels with the tap, dismiss and SHOWN-event payloads; the rest of
        // data is not forwarded.
        intentData.putInt(STATION_ID, liveStationEntity.getLiveStationId());

        notificationBuilder
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(getNotificationIntent(context, intentData))
            .setDeleteIntent(getDeleteIntent(context, intentData))
            .setSmallIcon(R.drawable.ic_headset_white_24dp)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
            .setStyle(bigPictureStyle)
            .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Live stations use the high-importance new-release channel, which
            // getNewReleaseNotificationChannel creates on first use.
            NotificationChannel notificationChannel = ObnonexNotification.getNewReleaseNotificationChannel(context);
            notificationBuilder.setChannelId(notificationChannel.getId());
        }

        // If the service is unavailable, nothing is posted and no SHOWN event is sent, though the
        // station insert above has already been queued.
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            SaveNotificationEvent.execute(context,
                    ObnonexNotification.Type.GCM_LIVE_STATION,
                    ObnonexNotification.Event.SHOWN, intentData);
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means every live-station tap shares one
     * PendingIntent whose extras the latest call overwrites; the distinct ACTION keeps it apart
     * from the dismiss intent.
     */
    private static PendingIntent getNotificationIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(ACTION, null, context, NotificationActionReceiver.class);
        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Same as the tap intent but with the DISMISS action, so the receiver can tell a swipe-away
     * from a tap.
     */
    private static PendingIntent getDeleteIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(DISMISS, null, context, NotificationActionReceiver.class);
        intent.putExtras(bundle);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
