/*
 * Posts a notification that someone commented on a track, built entirely from string extras. The
 * track title is the content title, and the commenter's name with a localized suffix is the text.
 * The ids go into a Bundle carried by the tap and dismiss broadcasts. After posting under a fixed
 * ID, it reports the full incoming extras.
 */
package notifications;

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
import com.obnonex.www.obnonex.notification.NotificationActionReceiver;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.NotificationImageLoader;

public abstract class TrackCommentNotification {

    /**
     * Fixed ID, so a newer comment notification replaces the previous one.
     */
    private final static int NOTIFICATION_ID = 15;

    public static void showNotification(Context context, Bundle extras) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Created without a channel; on Android O and later the default channel is set below.
        NotificationCompat.Builder NotificationBuilder = new NotificationCompat.Builder(context);

        String picture = extras.getString("picture");
        // Despite its name, this string becomes the content text; "First", "Last" and the
        // commented_on_audio string join with single spaces.
        String title = String.format("%s %s %s", extras.getString("first_name"), extras.getString("last_name"), context.getResources().getString(R.string.commented_on_audio));

        Bundle bundle = new Bundle();
        // track_id and user_id must be numeric strings; a missing or malformed value throws
        // NumberFormatException and nothing is posted.
        bundle.putInt("track_id", Integer.valueOf(extras.getString("track_id")));
        bundle.putLong("user_id", Long.valueOf(extras.getString("user_id")));
        bundle.putString("channel_id", extras.getString("channel_id"));

        NotificationBuilder.setContentTitle(extras.getString("title"))
                .setContentText(title)
                .setContentIntent(createActionIntent(context, bundle))
                .setDeleteIntent(createDismissIntent(context, bundle))
                .setSmallIcon(R.drawable.ic_headset_white_24dp)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                .setAutoCancel(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationBuilder.setChannelId(NotificationChannels.getDefaultChannel(context).getId());
        }

        // The picture URL comes straight from the extras and is handed to the loader with the same
        // ID and builder.
        new NotificationImageLoader(NOTIFICATION_ID, context, NotificationBuilder).execute(Uri.parse(picture));

        if (manager != null)
        {
            manager.notify(NOTIFICATION_ID, NotificationBuilder.build());

            // Reports the raw extras rather than the ids Bundle, so the event carries every
            // payload field.
            NotificationEventReporter.report(context, 6, 1, extras);
        }
    }



    private static PendingIntent createDismissIntent(Context context, Bundle data)
    {
        Intent intent = new Intent("com.obnonex.www.obnonex.track-comment-notification.dismiss", null, context, NotificationActionReceiver.class);
        intent.putExtras(data);
        // Request code 0 with FLAG_UPDATE_CURRENT: a later comment notification reuses this
        // PendingIntent and replaces its extras with the newer ids.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, AppUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        return pendingIntent;
    }


    private static PendingIntent createActionIntent(Context context, Bundle data)
    {
        Intent intent = new Intent("com.obnonex.www.obnonex.track-comment-notification.action", null, context, NotificationActionReceiver.class);
        intent.putExtras(data);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, AppUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        return pendingIntent;
    }

}
