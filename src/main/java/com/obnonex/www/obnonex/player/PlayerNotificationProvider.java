/*
 * Builds the notification media3 shows for the playback session each time it asks, reading title,
 * artist and play state from the session's player. Every build returns the same id, so it replaces
 * the previous notification rather than adding one. A single action toggles play and pause, and
 * custom commands are not handled.
 */
package com.obnonex.www.obnonex.player;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.session.CommandButton;
import androidx.media3.session.MediaNotification;
import androidx.media3.session.MediaSession;

import com.google.common.collect.ImmutableList;
import com.obnonex.www.obnonex.R;

/**
 * The playback notification of MediaPlayerService: title and channel of the current item with a
 * play/pause action. media3's default provider needs a newer androidx.core than the build has
 * (NotificationCompat.Builder.setForegroundServiceBehavior), so this one uses only what core
 * 1.6 offers.
 */
class PlayerNotificationProvider implements MediaNotification.Provider {
    static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "playback";
    private final Context context;

    PlayerNotificationProvider(Context context) {
        this.context = context;
    }

    @Override
    public MediaNotification createNotification(MediaSession session, ImmutableList<CommandButton> customLayout,
                                                MediaNotification.ActionFactory actionFactory,
                                                MediaNotification.Provider.Callback callback) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. The channel is created on first use, and
        // low importance keeps the notification silent.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.now_playing), NotificationManager.IMPORTANCE_LOW));
        }
        Player player = session.getPlayer();
        MediaMetadata metadata = player.getMediaMetadata();
        // playWhenReady rather than actual playback picks the state, so right after a play press,
        // while media still buffers, the button already reads pause.
        boolean playing = player.getPlayWhenReady();
        // While playing, the notification can't be swiped away. Once paused it can, and swiping it
        // sends the stop command through the delete intent. setOnlyAlertOnce keeps repeated
        // updates from alerting again, and tapping opens the session's activity.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.obnonex_notification)
                .setContentTitle(metadata.title)
                .setContentText(metadata.artist)
                .setContentIntent(session.getSessionActivity())
                .setDeleteIntent(actionFactory.createMediaActionPendingIntent(session, Player.COMMAND_STOP))
                .setOnlyAlertOnce(true)
                .setOngoing(playing)
                .addAction(actionFactory.createMediaAction(session,
                        androidx.core.graphics.drawable.IconCompat.createWithResource(context, R.drawable.obnonex_notification),
                        context.getString(playing ? R.string.pause : R.string.play), Player.COMMAND_PLAY_PAUSE));
        return new MediaNotification(NOTIFICATION_ID, builder.build());
    }

    @Override
    public boolean handleCustomCommand(MediaSession session, String action, Bundle extras) {
        // Returning false reports that no custom command was handled here.
        return false;
    }
}
