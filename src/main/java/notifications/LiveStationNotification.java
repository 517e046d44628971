/*
 * Posts a live-station notification from a payload whose "station" extra is JSON text. The station
 * is parsed with StationJsonParser and written to the database on the database executor. Its id
 * and picture then feed the notification's broadcasts and image, while the title and message come
 * straight from the extras. A parse failure logs and returns before anything is shown.
 */
package notifications;

import parsers.StationJsonParser;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.data.ConfigRecord;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.notification.NotificationActionReceiver;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.NotificationImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LiveStationNotification {

    /**
     * Fixed ID, so a newer station notification replaces the previous one.
     */
    private final static int NOTIFICATION_ID = 17;

    public static void showNotification(Context context, Bundle data) {

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Created without a channel; on Android O and later the priority channel is set below.
        NotificationCompat.Builder NotificationBuilder = new NotificationCompat.Builder(context);

        ConfigRecord station;
        try {

            JSONObject stationObj = new JSONObject(data.getString("station"));

            station = StationJsonParser.parse(stationObj);

            // The insert is queued rather than run here, so the notification may be posted before
            // the row exists.
            ObnonexDatabase.getDatabaseExecutor().execute(() -> saveStation(context, station));

        } catch (JSONException e) {
            Log.e(LiveStationNotification.class.getName(), e.toString());
            // Returning here guarantees that station is assigned for everything below.
            return;
        }


        String title = data.getString("title");
        String message = data.getString("message");

        Bundle bundle = new Bundle();
        // getOffset() supplies the station id carried by every broadcast and by the reported
        // event.
        bundle.putInt("station_id", station.getOffset());


        // The content tap and the Play action use the same action broadcast with the same extras,
        // so both reach the receiver identically.
        NotificationBuilder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(createActionIntent(context, bundle))
                .setDeleteIntent(createDismissIntent(context, bundle))
                .setSmallIcon(R.drawable.ic_headset_white_24dp)
                .setColor(ContextCompat.getColor(context, R.color.notification_green))
                .addAction(R.drawable.ic_play_arrow_white_24dp, context.getString(R.string.play), createActionIntent(context, bundle))
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationBuilder.setChannelId(NotificationChannels.getPriorityChannel(context).getId());
        }

        // getValue() is parsed as the picture URI handed to the image loader.
        new NotificationImageLoader(NOTIFICATION_ID, context, NotificationBuilder).execute(Uri.parse(station.getValue()));

        // Posting and reporting are both skipped when the system returns no NotificationManager.
        if (manager != null)
        {
            manager.notify(NOTIFICATION_ID, NotificationBuilder.build());

            NotificationEventReporter.report(context, 8, 1, bundle);
        }
    }


    private static PendingIntent createDismissIntent(Context context, Bundle data)
    {
        Intent intent = new Intent("com.obnonex.www.obnonex.live-station-notification.dismiss", null, context, NotificationActionReceiver.class);
        intent.putExtras(data);
        // Request code 0 with FLAG_UPDATE_CURRENT: a later station notification reuses this
        // PendingIntent and replaces its extras with the newer station_id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, AppUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        return pendingIntent;
    }

    private static PendingIntent createActionIntent(Context context, Bundle data)
    {
        Intent intent = new Intent("com.obnonex.www.obnonex.live-station-notification.action", null, context, NotificationActionReceiver.class);
        intent.putExtras(data);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, AppUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        return pendingIntent;
    }


    /**
     * Runs on the database executor, queued from showNotification.
     */
    private static void saveStation(Context context, ConfigRecord station)
    {
        ObnonexDatabase db = ObnonexDatabase.getInstance(context);

        db.getLiveStationDao().insert(station);
    }
}
