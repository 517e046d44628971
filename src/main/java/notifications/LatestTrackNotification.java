/*
 * Turns a push payload that carries a track and its uploader as JSON strings into a track
 * notification with view, play and listen-later actions. showNotification parses both objects and
 * stores them through saveTrack and saveUser. It then builds the text and a Bundle of ids, and
 * picks priority and channel from client_flags. Finally it posts under one fixed ID and reports
 * the event. The create*Intent helpers wrap that Bundle into broadcasts to
 * NotificationActionReceiver, each under its own action string. A JSON error on the main path is
 * logged and nothing is posted.
 */
package notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.data.User;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.notification.ChannelTrackNotification;
import com.obnonex.www.obnonex.notification.NotificationActionReceiver;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.NotificationImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LatestTrackNotification {

    /**
     * Fixed ID, so a newer track notification replaces the one still showing instead of stacking
     * beside it.
     */
    private final static int NOTIFICATION_ID = 14;

    public static void showNotification(Context context, Bundle extras) {

        NotificationManagerCompat NotificationManager = NotificationManagerCompat.from(context);

        // The builder starts on a channel named "general"; on Android O and later that id is
        // replaced below by the priority or default channel.
        NotificationCompat.Builder NotificationBuilder = new NotificationCompat.Builder(context, "general");

        JSONObject userObj;
        JSONObject dataObj;
        JSONObject trackObj;


        try {

            // Both payload fields arrive as JSON text inside string extras and must parse as
            // objects; a malformed one throws JSONException and ends the method in the catch
            // below.
            trackObj = new JSONObject(extras.getString("track"));

            userObj = new JSONObject(extras.getString("user"));
            // Name and picture live in the nested "data" object, while saveUser reads the user id
            // from the outer object.
            dataObj = userObj.getJSONObject("data");

            // Save track to the db
            saveTrack(context, trackObj);
            // Save user to the db

            saveUser(context, userObj);

            // Both records have now been written or their errors logged; the save helpers catch
            // their own JSONException, so a failed save does not stop the notification.
            String picture = dataObj.getString("picture");
            String title = String.format("%s %s", dataObj.getString("first_name"), dataObj.getString("last_name"));
            String message = trackObj.getString("title");

            // When the payload supplies notification_title, it becomes the title and the name
            // moves into the message. For example, first_name "First", last_name "Last", track
            // "Song" and notification_title "New upload" give title "New upload" and message
            // "First Last - Song".
            if (extras.getString("notification_title") != null) {
                String notificationTitle = extras.getString("notification_title");
                message = String.format("%s - %s", title, message);
                title = notificationTitle;
            }

            // These ids ride in every broadcast extra and in the reported event; the receiver
            // reads them from there.
            Bundle bundle = new Bundle();
            bundle.putLong("user_id", trackObj.getLong("user_id"));
            bundle.putInt("track_id", trackObj.getInt("id"));
            bundle.putInt("version_code", 746);

            // The content tap, the swipe-away and each action button carry the same Bundle, so the
            // receiver can tell them apart only by intent action; auto-cancel removes the
            // notification once the content is tapped.
            NotificationBuilder.setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(createActionIntent(context, bundle))
                    .setDeleteIntent(createDismissIntent(context, bundle))
                    .setSmallIcon(R.drawable.ic_headset_white_24dp)
                    .setColor(ContextCompat.getColor(context, R.color.notification_green))
                    .addAction(R.drawable.ic_visibility_white_24dp, context.getString(R.string.view), createPlayIntent(context, bundle))
                    .addAction(R.drawable.ic_play_arrow_white_24dp, context.getString(R.string.play), createPlayIntent(context, bundle))
                    .addAction(R.drawable.ic_playlist_add_white_24dp, context.getString(R.string.listen_later), createPlayIntent(context, bundle))
                    .setAutoCancel(true);


            // MediaStyle is applied only when AppUtils.isPlaceholder() returns false; otherwise
            // the builder keeps the default style.
            if (!AppUtils.isPlaceholder()) {

                NotificationBuilder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle());
            }


            // Check if notification is important
            int clientFlags = Integer.valueOf(extras.getString("client_flags", "1"));

            // client_flags falls back to "1" when absent. A non-numeric value throws
            // NumberFormatException, which the JSON catch below does not handle.
            if (NotificationChannels.isHighPriority(clientFlags)) {

                // -1 sets every default bit together with high priority; both govern only before
                // Android O, and from O the channel's importance decides.
                NotificationBuilder.setDefaults(-1).setPriority(NotificationCompat.PRIORITY_HIGH);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationBuilder.setChannelId(NotificationChannels.getPriorityChannel(context).getId());
                }

            } else {

                // Only the single default flag 4 is kept here, together with default priority.
                NotificationBuilder.setDefaults(4).setPriority(NotificationCompat.PRIORITY_DEFAULT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationBuilder.setChannelId(NotificationChannels.getDefaultChannel(context).getId());
                }
            }


            // The loader gets the same ID and builder as the notify call below; the picture URL
            // comes from the user's data object.
            new NotificationImageLoader(NOTIFICATION_ID, context, NotificationBuilder).execute(Uri.parse(picture));

            NotificationManager.notify(NOTIFICATION_ID, NotificationBuilder.build());

            // Reported only after notify; a parse failure earlier skips both.
            NotificationEventReporter.report(context, 5, 1, bundle);

        } catch (JSONException e) {

            Log.e(ChannelTrackNotification.class.getName(), e.toString());
        }

    }


    /**
     * Swipe-away broadcast. Request code 0 with FLAG_UPDATE_CURRENT means a later notification
     * reuses this PendingIntent and overwrites its extras with the newest ids, because extras do
     * not make intents distinct.
     */
    private static PendingIntent createDismissIntent(Context context, Bundle data) {

        Intent intent = new Intent("com.obnonex.www.obnonex.latest-user-track-notification.dismiss", null, context, NotificationActionReceiver.class);
        intent.putExtras(data);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, AppUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        return pendingIntent;
    }

    /**
     * The view, play and listen-later buttons all receive a PendingIntent from this helper, so all
     * three send the play action.
     */
    private static PendingIntent createPlayIntent(Context context, Bundle data) {

        Intent intent = new Intent("com.obnonex.www.obnonex.latest-user-track-notification.play", null, context, NotificationActionReceiver.class);
        intent.putExtras(data);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, AppUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        return pendingIntent;
    }


    /**
     * Content-tap broadcast. Its own action string keeps it a PendingIntent separate from the
     * dismiss and play ones, even with the shared request code 0.
     */
    private static PendingIntent createActionIntent(Context context, Bundle data) {

        Intent intent = new Intent("com.obnonex.www.obnonex.latest-user-track-notification.action", null, context, NotificationActionReceiver.class);
        intent.putExtras(data);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, AppUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        return pendingIntent;
    }


    /**
     * Maps the track JSON onto a Track and inserts it through the content DAO. Required fields use
     * get*, so a missing one throws and skips the insert. video_url falls back to null, and
     * price_in_coins and purchased fall back to 0.
     */
    private static void saveTrack(Context context, JSONObject trackObj) {

        Track track = new Track();

        try {

            track.setTrackId(trackObj.getInt("id"));
            track.setTitle(trackObj.getString("title"));
            track.setUserId(trackObj.getInt("user_id"));
            track.setUploadTs(trackObj.getInt("upload_ts"));
            track.setUrl(trackObj.getString("url"));
            track.setTags(trackObj.getString("tags"));

            track.setVideoUrl(trackObj.optString("video_url", null));
            track.setObjectMetadata(trackObj.getJSONObject("object_metadata"));

            track.setPriceInCoins(trackObj.optInt("price_in_coins", 0));
            track.setPurchased(trackObj.optInt("purchased", 0));

            ObnonexDatabase database = ObnonexDatabase.getInstance(context);

            database.getContentDao().insert(track);

            Log.d(LatestTrackNotification.class.getName(), "track inserted");

        } catch (JSONException e) {

            Log.e(ChannelTrackNotification.class.getName(), e.toString());
        }
    }

    /**
     * Builds a User from the outer id and the nested data fields and inserts it through the upsert
     * DAO. bio is required like the rest, so any missing field logs and skips the save.
     */
    private static void saveUser(Context context, JSONObject userObj)
    {
        try {

            JSONObject dataObj = userObj.getJSONObject("data");

            User user = new User();
            user.setUserId(userObj.getInt("id"));
            user.setFirstName(dataObj.getString("first_name"));
            user.setLastName(dataObj.getString("last_name"));
            user.setBio(dataObj.getString("bio"));
            user.setPicture(dataObj.getString("picture"));

            ObnonexDatabase database = ObnonexDatabase.getInstance(context);

            database.getUpsertDao().insert(user);

            Log.d(LatestTrackNotification.class.getName(), "user inserted");


        } catch (JSONException e) {

            Log.e(LatestTrackNotification.class.getName(), e.toString());
        }
    }

}
