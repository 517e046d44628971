/*
 * Handles broadcasts fired by the app's notification buttons and delete intents, switching on the
 * action string. Open and play actions launch the matching screen, either through DeepLinkHandler
 * or through a TaskStackBuilder that places a parent page beneath the target. The reaction and
 * comment actions do this only when the user is signed in. These actions then report to
 * NotificationEventReporter with second code 2, and the other dismiss actions only report, with
 * code 3. Some open actions also cancel their notification by id. The custom-content actions log
 * to Firebase Analytics instead, and the free-trial dismiss stops FreeTrialNotificationService.
 * Actions not listed fall through the switch and do nothing.
 */
package com.obnonex.www.obnonex.notification;

import notifications.NotificationEventReporter;

import app.profile.UserProfile;

import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.CommentListActivity;
import com.obnonex.www.obnonex.MainActivity;
import com.obnonex.www.obnonex.ReactionProfileListActivity;
import com.obnonex.www.obnonex.UserActivity;
import com.obnonex.www.obnonex.util.DeepLinkHandler;

public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Declared before the switch because all cases share one scope and several of them reuse
        // these locals.
        int trackId;
        long userId;
        NotificationManagerCompat notificationManagerCompat;
        Bundle firebaseEventParams = new Bundle();

        // Each action string must match exactly the one set on a notification's PendingIntent; the
        // free-trial one is built in FreeTrialNotificationService.createDismissIntent.
        switch(intent.getAction()) {
            case "com.obnonex.www.obnonex.latest-user-track-notification.play":
                // A missing extra yields track id 0, which is still passed to the loader.
                trackId = intent.getIntExtra("track_id", 0);
                DeepLinkHandler.loadUserTrack(context, trackId);
                NotificationEventReporter.report(context, 5,
                        2, intent.getExtras());
                notificationManagerCompat = NotificationManagerCompat
                        .from(context);
                // Clears notification 14 after the user acts on it. The dismiss case needs no
                // cancel because the system has already removed that notification.
                notificationManagerCompat
                        .cancel(14);
                break;
            case "com.obnonex.www.obnonex.latest-user-track-notification.action":
                userId = intent.getLongExtra("user_id", 0);
                // Despite its name, this intent opens UserActivity for the user_id extra.
                Intent channelActivity = new Intent(
                        context, UserActivity.class);
                channelActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                channelActivity.putExtra("user_id", userId);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // MainActivity and its declared parents go first, so Back from the user page lands
                // on the main screen.
                stackBuilder.addNextIntentWithParentStack(new Intent(context, MainActivity.class));
                stackBuilder.addNextIntent(channelActivity);
                stackBuilder.startActivities();
                // Reports after the activities start and passes every extra from the broadcast to
                // the reporter.
                NotificationEventReporter.report(context, 5,
                        2, intent.getExtras());
                notificationManagerCompat = NotificationManagerCompat
                        .from(context);
                notificationManagerCompat
                        .cancel(14);
                break;
            case "com.obnonex.www.obnonex.latest-user-track-notification.dismiss":
                // Only reports; no screen opens and no notification is cancelled.
                NotificationEventReporter.report(context, 5,
                        3, intent.getExtras());
                break;
            case "com.obnonex.www.obnonex.started-following-notification.action":
                userId = intent.getLongExtra("user_id", 0);
                Intent startedFollowingIntent = new Intent(
                        context, UserActivity.class);
                // Unlike the latest-user-track action, this case sets no CLEAR_TOP and cancels no
                // notification.
                startedFollowingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startedFollowingIntent.putExtra("user_id", userId);

                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
                taskStackBuilder.addNextIntentWithParentStack(new Intent(context, MainActivity.class));
                taskStackBuilder.addNextIntent(startedFollowingIntent);
                taskStackBuilder.startActivities();
                NotificationEventReporter.report(context,
                        4,
                        2,
                        intent.getExtras());
                break;
            case "com.obnonex.www.obnonex.started-following-notification.dismiss":
                NotificationEventReporter.report(context,
                        4,
                        3,
                        intent.getExtras());
                break;
            case "com.obnonex.www.obnonex.track-reaction-notification.action":
                // When the user is signed out, nothing opens and, unlike the comment case, no
                // event is reported.
                if (UserProfile.isLoggedIn(context)) {
                    Intent profileIntent = new Intent(context,
                            ReactionProfileListActivity.class);
                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Copies the track id through as a long under the activity's own key,
                    // defaulting to 0.
                    profileIntent.putExtra(ReactionProfileListActivity.TRACK_ID,
                            intent.getLongExtra(
                                    ReactionProfileListActivity.TRACK_ID, 0));

                    Intent ownerIntent;

                    // The owner page under the reaction list is the channel when channel_id is
                    // present, otherwise the signed-in user's own profile.
                    if (intent.getStringExtra("channel_id") != null) {
                        ownerIntent = new Intent(
                                context, ChannelActivity.class);
                        ownerIntent.putExtra("channel_id",
                                intent.getStringExtra("channel_id"));
                    } else {
                        ownerIntent = new Intent(context, UserActivity.class);
                        ownerIntent.putExtra("user_id", UserProfile.getSavedUserId(context));
                    }
                    TaskStackBuilder fromDefaultStack = TaskStackBuilder.create(context);
                    // The back stack comes from the owner activity's declared parents rather than
                    // from an explicit MainActivity entry.
                    fromDefaultStack.addNextIntentWithParentStack(ownerIntent);
                    // The reaction list goes on top, so it is the screen the user sees.
                    fromDefaultStack.addNextIntent(profileIntent);
                    fromDefaultStack.startActivities();
                    NotificationEventReporter.report(context, 7,
                            2, intent.getExtras());
                }
                break;
            case "com.obnonex.www.obnonex.track-reaction-notification.dismiss":
                NotificationEventReporter.report(context, 7,
                        3, intent.getExtras());
                break;
            case "com.obnonex.www.obnonex.latest-channel-track-notification.play":
                trackId = intent.getIntExtra("track_id", 0);
                // Channel tracks go to playVideo instead of loadUserTrack, and the notification
                // cleared is 11.
                DeepLinkHandler.playVideo(context, trackId);
                NotificationEventReporter.report(context, 2,
                        2, intent.getExtras());
                notificationManagerCompat = NotificationManagerCompat
                        .from(context);
                notificationManagerCompat
                        .cancel(11);
                break;
            case "com.obnonex.www.obnonex.latest-channel-track-notification.action":
                // Passes channel_id through as it is; if the extra is absent, ChannelActivity
                // receives null.
                Intent intent1 = new Intent(context, ChannelActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("channel_id", intent.getStringExtra("channel_id"));

                TaskStackBuilder stackBuilder1 = TaskStackBuilder.create(context);
                stackBuilder1.addNextIntentWithParentStack(new Intent(context, MainActivity.class));
                stackBuilder1.addNextIntent(intent1);
                stackBuilder1.startActivities();
                NotificationEventReporter.report(context, 2,
                        2, intent.getExtras());
                notificationManagerCompat = NotificationManagerCompat
                        .from(context);
                notificationManagerCompat
                        .cancel(11);
                break;
            case "com.obnonex.www.obnonex.latest-channel-track-notification.dismiss":
                NotificationEventReporter.report(context, 2,
                        3, intent.getExtras());
                break;
            case "com.obnonex.www.obnonex.track-comment-notification.action":
                if (UserProfile.isLoggedIn(context)) {
                    // Read as an int here, while the reaction case reads its track id as a long.
                    trackId = intent.getIntExtra("track_id", 0);
                    long mdId = UserProfile.getSavedUserId(context);
                    Intent cmIntent = new Intent(
                            context, CommentListActivity.class);
                    cmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    cmIntent.putExtra(CommentListActivity.TRACK_ID_EXTRA, trackId);
                    // OWNER_EXTRA carries the signed-in user's id, not an id from the broadcast.
                    cmIntent.putExtra(CommentListActivity.OWNER_EXTRA, mdId);

                    Intent trackOwnerIntent;

                    if (intent.getStringExtra("channel_id") != null) {
                        trackOwnerIntent = new Intent(context,
                                ChannelActivity.class);
                        trackOwnerIntent.putExtra("channel_id",
                                intent.getStringExtra("channel_id"));
                    } else {
                        trackOwnerIntent = new Intent(
                                context, UserActivity.class);
                        trackOwnerIntent.putExtra("user_id", mdId);
                    }
                    TaskStackBuilder commentStackBuilder = TaskStackBuilder.create(context);
                    commentStackBuilder.addNextIntentWithParentStack(trackOwnerIntent);
                    commentStackBuilder.addNextIntent(cmIntent);
                    commentStackBuilder.startActivities();
                }
                // This call is outside the login check, so the open is reported even when no
                // screen is started.
                NotificationEventReporter.report(context, 6,
                        2, intent.getExtras());
                break;
            case "com.obnonex.www.obnonex.track-comment-notification.dismiss":
                NotificationEventReporter.report(context, 6,
                        3, intent.getExtras());
                break;
            case "com.obnonex.www.obnonex.live-station-notification.action":
                int stationId = intent.getIntExtra("station_id", 0);
                // The station id defaults to 0 when absent; notification 17 is then cleared.
                DeepLinkHandler.openVideoPage(context, stationId);
                NotificationEventReporter.report(context, 8,
                        2, intent.getExtras());
                notificationManagerCompat = NotificationManagerCompat
                        .from(context);
                notificationManagerCompat
                        .cancel(17);
                break;
            case "com.obnonex.www.obnonex.live-station-notification.dismiss":
                NotificationEventReporter.report(context, 8,
                        3, intent.getExtras());
                break;
            case "com.obnonex.www.obnonex.custom-content-notification.action":
                // Both custom-content cases use the single Bundle declared above, each with its
                // own type and the raw intent string.
                firebaseEventParams.putString("type", "open");
                // The extra is null if the notification carried no intent, and the event is still
                // logged.
                firebaseEventParams.putString("intent",
                        intent.getStringExtra("intent"));
                FirebaseAnalytics.getInstance(context).logEvent("notification",
                        firebaseEventParams);
                // The same string that was logged is parsed as a URI and routed through
                // DeepLinkHandler.
                DeepLinkHandler.handleDeepLink(context, Uri.parse(intent.getStringExtra("intent")));
                break;
            case "com.obnonex.www.obnonex.custom-content-notification.dismiss":
                firebaseEventParams.putString("type", "dismiss");
                // Logs the same event with type "dismiss" and does not open the link.
                firebaseEventParams.putString("intent",
                        intent.getStringExtra("intent"));
                FirebaseAnalytics.getInstance(context).logEvent("notification",
                        firebaseEventParams);
                break;
            case "com.obnonex.www.obnonex.free-trial-notification.dismiss":
                Intent i = new Intent(context, FreeTrialNotificationService.class);
                // Stopping the service runs its onDestroy, which cancels the countdown timer and
                // removes the notification.
                context.stopService(i);
                break;
        }
    }
}
