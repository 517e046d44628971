package notifications;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.content.Context;

import com.obnonex.www.obnonex.notification.ObnonexNotification;

/**
 * The notification channels the notifiers post to: the quiet "general" channel and the heads-up
 * "new_release" channel, both kept by ObnonexNotification.
 */
public abstract class NotificationChannels {

    /** client_flags bit 0 asks for sound and a heads-up notification. */
    public static boolean isHighPriority(int clientFlags) {
        return ObnonexNotification.isSoundOn(clientFlags);
    }

    @TargetApi(26)
    public static NotificationChannel getDefaultChannel(Context context) {
        return ObnonexNotification.getGeneralNotificationChannel(context);
    }

    @TargetApi(26)
    public static NotificationChannel getPriorityChannel(Context context) {
        return ObnonexNotification.getNewReleaseNotificationChannel(context);
    }

    /** The channel of the free-trial countdown. */
    @TargetApi(26)
    public static NotificationChannel getChannel(Context context) {
        return getPriorityChannel(context);
    }

    /** The channel of ongoing work such as recording: quiet. */
    @TargetApi(26)
    public static NotificationChannel ensureChannel(Context context) {
        return getDefaultChannel(context);
    }
}
