/*
 * Shows a notification for a new channel track from a message bundle whose track and channel
 * entries are JSON strings. Both objects are first written to the local database synchronously on
 * the calling thread. They then supply the text, play and view actions and a dismiss intent, all
 * sent as broadcasts to NotificationActionReceiver. client_flags picks a loud high-priority style
 * or a quiet one, and the channel image URL goes to NotificationImageLoader before posting under a
 * fixed id.
 */
package com.obnonex.www.obnonex.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.ChannelEntity;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.NotificationImageLoader;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelTrackNotification {

    private static final String ID = "id";
    private static final String CHANNEL = "channel";
    private static final String TRACK = "track";
    private static final String NOTIFICATION_TITLE = "notification_title";
    public static final int NOTIFICATION_ID = 11;
    private static final String CLIENT_FLAGS = "client_flags";
    private static final String SOUND_ON = "1";

    static final String ACTION = "com.obnonex.www.obnonex.latest-channel-track-notification" +
            ".action";
    static final String PLAY = "com.obnonex.www.obnonex.latest-channel-track-notification.play";
    static final String DISMISS = "com.obnonex.www.obnonex.latest-channel-track-notification" +
            ".dismiss";

    public static void execute(Context context, Bundle bundle) {

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // The "general" channel id given here is replaced by setChannelId below on Android O and
        // later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "general");

        try {
            // If either JSON string fails to parse, or the track lacks channel_id or id, the
            // JSONException is logged and no notification is shown.
            JSONObject track = new JSONObject(bundle.getString(TRACK));
            JSONObject channel = new JSONObject(bundle.getString(CHANNEL));

            // Each insert has its own try/catch, so a track or channel with a missing field is
            // only logged and the notification still goes ahead.
            insertTrackData(context, track);
            insertChannelData(context, channel);

            Bundle extras = new Bundle();
            extras.putString("channel_id", track.getString("channel_id"));
            extras.putInt("track_id", track.getInt(ID));

            String title = channel.getString("name");
            String subTitle = track.getString("title");
            // A notification_title overrides the title and moves the channel name into the text:
            // with channel Daily News, track Episode 5 and notification_title New episode, the
            // title is New episode and the text Daily News - Episode 5; without it, the title is
            // Daily News and the text Episode 5.
            if (bundle.getString(NOTIFICATION_TITLE) != null) {
                title = bundle.getString(NOTIFICATION_TITLE);
                subTitle = String.format("%s - %s", channel.getString("name"),
                        track.getString("title"));
            }

            // The content intent and the view action are built the same way, so tapping the body
            // and pressing view send identical broadcasts.
            builder.setContentTitle(title)
                    .setContentText(subTitle)
                    .setContentIntent(getViewIntent(context, extras))
                    .setDeleteIntent(getDeleteIntent(context, extras))
                    .setSmallIcon(R.drawable.ic_headset_white_24dp)
                    .setColor(ContextCompat.getColor(context, R.color.notification_green))
                    .addAction(R.drawable.ic_play_arrow_white_24dp,
                            context.getString(R.string.play),
                            getPlayIntent(context, extras))
                    .addAction(R.drawable.ic_visibility_white_24dp,
                            context.getString(R.string.view),
                            getViewIntent(context, extras))
                    .setAutoCancel(true);

            // An absent client_flags counts as SOUND_ON; a non-numeric value makes Long.valueOf
            // throw NumberFormatException, which the JSONException handler does not catch.
            if (ObnonexNotification.isSoundOn(Long.valueOf(bundle.getString(CLIENT_FLAGS, SOUND_ON)))) {
                // Sound on means all defaults, high priority and, from O onward, the new-release
                // channel, whose settings govern sound and importance there instead of these
                // builder calls.
                builder.setDefaults(Notification.DEFAULT_ALL)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId(ObnonexNotification.getNewReleaseNotificationChannel(context).getId());
                }
            } else {
                // Sound off means lights only at default priority, on the general channel from O
                // onward.
                builder.setDefaults(Notification.DEFAULT_LIGHTS)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setChannelId(ObnonexNotification.getGeneralNotificationChannel(context).getId());
                }
            }

            // The loader gets the same id and builder that the following notify call uses.
            NotificationImageLoader notificationIconLoader = new NotificationImageLoader(NOTIFICATION_ID, context,
                    builder);
            Uri uri = Uri.parse(channel.getString("img_url"));
            notificationIconLoader.execute(uri);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
            // The event carries the same channel_id and track_id extras as the intents.
            SaveNotificationEvent.execute(context, 2, 1, extras);
        } catch (JSONException e) {
            Log.e(ChannelTrackNotification.class.getName(), e.toString());
        }
    }

    /**
     * Copies the track JSON into a Track and inserts it through the content DAO; tags are read as
     * a plain string here, and a missing video_url is stored as null.
     */
    private static void insertTrackData(final Context context, JSONObject trackData) {
        Track track = new Track();
        try {
            track.setTrackId(trackData.getInt("id"));
            track.setTitle(trackData.getString("title"));
            track.setChannelId(trackData.getString("channel_id"));
            track.setUploadTs(trackData.getInt("upload_ts"));
            track.setUrl(trackData.getString("url"));
            track.setDuration(trackData.getInt("duration"));
            track.setState(trackData.getInt("state"));
            track.setTags(trackData.getString("tags"));
            track.setVideoUrl(trackData.optString("video_url", null));
            ObnonexDatabase.getInstance(context).getContentDao().insert(track);
            Log.d(ChannelTrackNotification.class.getName(), "track inserted");
        } catch (JSONException e) {
            Log.e(ChannelTrackNotification.class.getName(), e.toString());
        }
    }

    /**
     * Maps the channel JSON, reading its id as a string and creator, language and category as
     * ints, then inserts it as a one-element list passed through ChannelEntity.toSchedules.
     */
    private static void insertChannelData(final Context context, JSONObject channelData) {
        try {
            ChannelEntity channel = new ChannelEntity();
            channel.setChannelId(channelData.getString("id"));
            channel.setName(channelData.getString("name"));
            channel.setImgUrl(channelData.getString("img_url"));
            channel.setCreator(channelData.getInt("creator"));
            channel.setLanguage(channelData.getInt("language"));
            channel.setCategory(channelData.getInt("category"));

            ObnonexDatabase.getInstance(context).getTrackDao2().insertAll(ChannelEntity.toSchedules(Collections.singletonList(channel)));
            Log.d(ChannelTrackNotification.class.getName(), "channel inserted");
        } catch (JSONException e) {
            Log.e(ChannelTrackNotification.class.getName(), e.toString());
        }
    }

    /**
     * All three intents use request code 0 and differ only by action; with FLAG_UPDATE_CURRENT, a
     * newer notification's extras replace those held by an older PendingIntent with the same
     * action.
     */
    private static PendingIntent getViewIntent(Context context, Bundle extras) {
        Intent notificationIntent = new Intent(ACTION,
                null,
                context,
                NotificationActionReceiver.class);
        notificationIntent.putExtras(extras);
        return PendingIntent.getBroadcast(context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent getPlayIntent(Context context, Bundle extras) {
        Intent notificationIntent = new Intent(PLAY,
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
        Intent notificationIntent = new Intent(DISMISS,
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
