/*
 * Holds the shared notification vocabulary: channel ids and names, the integer type and event
 * codes that SaveNotificationEvent reports to the server, and a sound-flag check. The two channel
 * getters look up their channel on the NotificationManager and create it only when it is missing,
 * so callers on API 26 and later can call them before every notify.
 */
package com.obnonex.www.obnonex.notification;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class ObnonexNotification {
    // Notification channel ids
    public final static String GENERAL_CHANNEL_ID = "general";
    public final static String NEW_RELEASES_CHANNEL_ID = "new_release";

    // Notification channel names
    private final static CharSequence GENERAL_CHANNEL_NAME = "General";
    private final static CharSequence NEW_RELEASES_CHANNEL_NAME = "New Releases";

    /**
     * Codes sent as the type field of a notification event; each notification class passes its
     * own, e.g. LiveStationNotification sends 8.
     */
    public static class Type {
        public static final int GCM_CHANNEL = 1;
        public static final int GCM_CHANNEL_TRACK = 2;
        public static final int GCM_TRACK_READY = 3;
        public static final int GCM_FOLLOWER = 4;
        public static final int GCM_USER_TRACK = 5;
        public static final int GCM_TRACK_COMMENT = 6;
        public static final int GCM_TRACK_REACTION = 7;
        public static final int GCM_LIVE_STATION = 8;
    }

    /**
     * Codes sent as the event field of a notification event; the notification classes report SHOWN
     * after posting.
     */
    public static class Event {
        public static final int SHOWN = 1;
        public static final int CLICKED = 2;
        public static final int DISMISSED = 3;
    }

    /**
     * Importance and sound are set only when the channel does not exist yet; an existing channel
     * is returned as is, so changing these settings here does not alter a channel already created
     * on the device.
     */
    @TargetApi(26)
    public static NotificationChannel getGeneralNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(GENERAL_CHANNEL_ID);
        if (notificationChannel == null) {
            // Set the importance to low so that android does not generate a heads-up notification
            notificationChannel = new NotificationChannel(GENERAL_CHANNEL_ID, GENERAL_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);

            // Disable notification sound
            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        return notificationChannel;
    }

    /**
     * Same lookup-or-create pattern as the general channel, but with high importance and the
     * default sound left in place.
     */
    @TargetApi(26)
    public static NotificationChannel getNewReleaseNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(NEW_RELEASES_CHANNEL_ID);
        if (notificationChannel == null) {
            notificationChannel = new NotificationChannel(NEW_RELEASES_CHANNEL_ID, NEW_RELEASES_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return notificationChannel;
    }

    private class BitValue {
        private static final int SOUND_ON = 0x01;
    }

    /**
     * Tests the lowest bit: value 5 (binary 101) gives 1 & 5 = 1, so true; value 2 gives 1 & 2 =
     * 0, so false.
     */
    public static boolean isSoundOn(long value) {
        return ((BitValue.SOUND_ON & value) > 0);
    }

}
