/*
 * Static helpers called from UI code to open screens, show report dialogs and download snackbars,
 * and send track reactions and shares. Screen openers build intents with extras such as
 * channel_id, user_id and recording_path, and the recording openers also place MainActivity
 * beneath the target screen. A reaction first writes a provisional state to the Track provider,
 * then sends the request. The reply handler then updates the content and playlist DAOs on the
 * database executor and notifies the Track, Playlist and DownloadedTrack URIs so observing cursors
 * reload. Report dialogs hand the chosen option to ReportDialogClickListener.
 */
package com.obnonex.www.obnonex.util;

import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AppEventLogger;
import app.channels.ChannelSubscriptions;
import app.profile.FollowManager;
import app.profile.UserBlocker;
import app.profile.UserProfile;
import app.track.FeedItem;
import app.track.ReactionApi;
import app.track.ShareTrackRequest;

import com.google.android.material.snackbar.Snackbar;
import com.obnonex.www.obnonex.ChannelActivity;
import com.obnonex.www.obnonex.ChannelFragment;
import com.obnonex.www.obnonex.CommentListActivity;
import com.obnonex.www.obnonex.DownloadsActivity;
import com.obnonex.www.obnonex.MainActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.RazorpaySubscriptionCheckoutActivity;
import com.obnonex.www.obnonex.UserActivity;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.freetrial.FreeTrialActivity;
import com.phonepe.intent.sdk.api.PhonePe;
import com.phonepe.intent.sdk.api.PhonePeInitException;
import com.phonepe.intent.sdk.api.UPIApplicationInfo;
import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.obnonex.www.obnonex.downloader.DownloadConfig;

public abstract class IntentUtils {

    public static void openCommentList(Context context, int level, long parentId) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra(CommentListActivity.EXTRA_TYPE, level);
        intent.putExtra(CommentListActivity.EXTRA_ID, parentId);
        // Activities above an existing CommentListActivity in the task are closed, so repeated
        // opens do not pile up comment screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startFreeTrial(Context context, String channelId) {
        context.startActivity(createFreeTrialIntent(context, channelId));
    }

    public static void openSubscriptionCheckout(Context context, String channelId) {
        Intent intent = new Intent(context, RazorpaySubscriptionCheckoutActivity.class);
        intent.putExtra("channel_id", channelId);
        context.startActivity(intent);
    }

    public static void subscribeToChannel(Context context, String channelId,
                                          ChannelSubscriptions.SubscriptionCallback callback) {
        ChannelSubscriptions.subscribe(context, channelId, callback);
    }

    public static void blockUser(Context context, long userId) {
        UserBlocker.blockUser(context, userId);
    }

    public static void onDownloadClick(Context context, FeedItem channel, View view) {
        Map<String, String> data = new HashMap<>();
        data.put("button", "download");
        data.put("fragment", ChannelFragment.class.getSimpleName());
        // The click is logged with event codes 2, 2 and button=download before the item is queued
        // with DownloadConfig.
        AppEventLogger.sendAppEvent(context, 2, 2, data);
        DownloadConfig.getInstance(context).enqueue(context, channel);
    }

    public static void followUser(Context context, long userId, FollowManager.FollowCallback followCallback) {
        FollowManager.followUser(context, userId, followCallback);
    }

    public static Intent createFreeTrialIntent(Context context, String channelId) {
        // PhonePe is initialised on every call with the merchant id from remote config, before the
        // UPI app scan that depends on it.
        PhonePe.init(context, PhonePeEnvironment.RELEASE, com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("phonepe_mid"), "");
        boolean isPhonePePresent = false;
        boolean isGPayPresent = false;
        boolean isPaytmPresent = false;
        // On PhonePeInitException the error goes to Crashlytics and all three flags stay false, so
        // no preferred UPI app is written.
        try {
            PhonePe.setFlowId(String.valueOf(UserProfile.getSavedUserId(context)));
            List<UPIApplicationInfo> upis = PhonePe.getUpiApps();
            for (UPIApplicationInfo upi: upis) {
                // Each flag latches to true once its package name appears anywhere in the returned
                // UPI list.
                isPhonePePresent = isPhonePePresent || "com.phonepe.app".equals(upi.getPackageName());
                isGPayPresent = isGPayPresent || "com.google.android.apps.nbu.paisa.user".equals(upi.getPackageName());
                isPaytmPresent = isPaytmPresent || "net.one97.paytm".equals(upi.getPackageName());
            }
        } catch (PhonePeInitException e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(FreeTrialActivity.class.getSimpleName(), e.toString());
        }

        // Prefer PhonePe, then Google Pay (if enabled remotely), then Paytm
        if(isPhonePePresent) {
            AppPrefs.setPreferredUpi(context, "com.phonepe.app");
        } else if(isGPayPresent && com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("enable_trial_g_pay")){
            AppPrefs.setPreferredUpi(context, "com.google.android.apps.nbu.paisa.user");
        } else if(isPaytmPresent) {
            AppPrefs.setPreferredUpi(context, "net.one97.paytm");
        }

        // The intent is built the same way whatever the scan found; only the saved UPI preference
        // differs.
        Intent intent = new Intent(context, FreeTrialActivity.class);
        intent.putExtra("channel_id", channelId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private static void saveReactionLocally(Context context, int trackId, int voteType,
                                    JSONObject causedBy, int countChange) {
        // countChange is passed on only if the server reply has an id field; otherwise 0 is passed
        // and just the vote type is written.
        ObnonexDatabase.getInstance(context).getContentDao()
                .updateRange(trackId, voteType,
                        causedBy.has("id") ? countChange : 0);

        ObnonexDatabase.getInstance(context).getPlaylistDao()
                .updateReaction(trackId, voteType);

        // Notifying these URIs lets cursors registered on them reload with the new reaction.
        context.getContentResolver().notifyChange(
                ObnonexContract.Track.CONTENT_URI, null);
        context.getContentResolver().notifyChange(
                ObnonexContract.Playlist.CONTENT_URI, null);
        context.getContentResolver().notifyChange(
                ObnonexContract.DownloadedTrack.CONTENT_URI, null);

    }

    private static void saveReactionAsync(Context context, int trackId, int reactionViaApi,
                                              int oldReaction, JSONObject response) {
        // The DAO work runs on the database executor, off the Volley callback thread.
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            // The fourth argument, named oldReaction here, receives updateReaction's countChange
            // (+1 or -1) and is forwarded into saveReactionLocally's countChange slot.
            saveReactionLocally(context, trackId, reactionViaApi, response, oldReaction);
        });
    }

    private static void saveTrackLocally(Context context, int trackId, int voteType) {
        // The count change is fixed at 0, so only the reaction state is rewritten.
        ObnonexDatabase.getInstance(context).getContentDao()
                .updateRange(trackId, voteType, 0);

        ObnonexDatabase.getInstance(context).getPlaylistDao()
                .updateReaction(trackId, voteType);

        context.getContentResolver().notifyChange(
                ObnonexContract.Track.CONTENT_URI, null);
        context.getContentResolver().notifyChange(
                ObnonexContract.Playlist.CONTENT_URI, null);
        context.getContentResolver().notifyChange(
                ObnonexContract.DownloadedTrack.CONTENT_URI, null);

    }

    private static void saveTrackAndToast(Context context, int trackId, int voteType, VolleyError error) {
        // The database write is queued on the executor while the toast shows at once on the
        // calling thread.
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            saveTrackLocally(context, trackId, voteType);
        });
        Toast.makeText(context,
                R.string.communication_error, Toast.LENGTH_SHORT).show();
    }

    private static void showErrorToast(Context context, JSONObject response) {
        // Called for a successful share reply; the body is not read and the same update message is
        // always shown.
        Toast.makeText(context, R.string.please_update_obnonex, Toast.LENGTH_SHORT).show();

    }

    private static void showError(Context context, VolleyError error) {
        Toast.makeText(context, R.string.communication_error, Toast.LENGTH_SHORT).show();
    }

    private static void openChannelWithRecording(Context context, String recordingPath,
                                                 String channelId) {
        Intent channelIntent = new Intent(context, ChannelActivity.class);
        channelIntent.putExtra("channel_id", channelId);
        channelIntent.putExtra("recording_path", recordingPath);
        channelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Builds the back stack MainActivity then ChannelActivity, so Back from the channel
        // returns to MainActivity.
        TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(new Intent(context, MainActivity.class))
                .addNextIntent(channelIntent)
                .startActivities();
    }

    public static void openRecording(Context context, String recordingPath,
                                     Long userId,
                                     String channelId) {
        // A non-null channelId wins; userId is used only when channelId is null.
        if(channelId != null) {
            openChannelWithRecording(context, recordingPath, channelId);
        } else {
            openUserWithRecording(context, recordingPath, userId);
        }
    }

    private static void openUserWithRecording(Context context, String recordingPath, Long userId) {
        Intent userIntent = new Intent(context, UserActivity.class);
        // A Long argument selects putExtra's Serializable overload, so a null userId is stored as
        // a null extra instead of being unboxed.
        userIntent.putExtra("user_id", userId);
        userIntent.putExtra("recording_path", recordingPath);
        userIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(new Intent(context, MainActivity.class))
                .addNextIntent(userIntent)
                .startActivities();
    }

    public static void updateReaction(Context context, int trackId, int voteType) {
        // Reaction stored locally if the request fails
        final int oldReaction = voteType == 1 ? 0 : 1;
        final int reaction = voteType;
        // Example: voteType 1 gives oldReaction 0, countChange +1 and provisional state -1; any
        // other voteType gives oldReaction 1, countChange -1 and state -2.
        int countChange = voteType == 1 ? 1 : -1;
        int trackState = voteType == 1 ? -1 : -2;
        ContentValues newState = new ContentValues();
        newState.put("reaction_type", trackState);
        // The provisional reaction_type is written on the caller's thread before the request is
        // sent.
        context.getContentResolver().update(ObnonexContract.Track.CONTENT_URI, newState,
                "track_id = ?",
                new String[]{String.valueOf(trackId)});

        // On success the chosen reaction is saved with the count change; on failure oldReaction is
        // saved with no count change and an error toast shows.
        ReactionApi.sendReaction(context, trackId,
                reaction,
                response -> saveReactionAsync(context, trackId, reaction, countChange,
                        (JSONObject) response),
                error -> saveTrackAndToast(context, trackId,
                        oldReaction,
                        error)
                );
    }


    public static void showReportDialog(Context context, int title, int message,
                                        int successMessage, int reportType,
                                        Map reportData) {
        // The title argument is used as the options array and message as the dialog title,
        // matching how the callers pass them.
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle(message)
                .setSingleChoiceItems(title, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) dialogInterface;
                        Button button = alertDialog.getButton(
                                DialogInterface.BUTTON_POSITIVE);
                        button.setEnabled(true);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.report, new ReportDialogClickListener(reportData,
                        context, reportType, successMessage))
                .create();
        dialog.show();
        // Button -1 is DialogInterface.BUTTON_POSITIVE; dialog buttons exist only after show(), so
        // the button is disabled here, after showing.
        Button button = dialog.getButton(-1);
        button.setEnabled(false);
    }

    public static void showChannelReportDialog(Context context, String channelId) {
        Map<String, String> data = new HashMap<>();
        data.put("channel_id", channelId);
        showReportDialog(context, R.array.channel_report_options, R.string.report_channel,
                R.string.channel_report_submitted, 2, data);
    }

    public static void showCommentReportDialog(Context context, long commentId) {
        Map<String, Long> data = new HashMap<>();
        data.put("comment_id", commentId);
        showReportDialog(context, R.array.comment_report_options, R.string.report_comment,
                R.string.comment_report_submitted, 3, data);
    }

    public static void showTrackReportDialog(Context context, int trackId) {
        Map<String, Integer> data = new HashMap<>();
        data.put("track_id", trackId);
        // Track reports reuse the channel option list.
        showReportDialog(context, R.array.channel_report_options, R.string.report_track,
                R.string.report_submitted, 1, data);
    }

    public static void shareTrack(Context context, Long userId, String trackName, int naturalId) {
        // The share request is sent and UserActivity opened at once, without waiting for the
        // reply; the reply only produces a toast.
        ShareTrackRequest.shareTrack(context,
                trackName, naturalId,
                response -> showErrorToast(context, (JSONObject) response),
                error -> showError(context, error));
        Intent userIntent = new Intent(context, UserActivity.class);
        userIntent.putExtra("user_id", userId);
        userIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(userIntent);
    }

    public static void showDownloadSnackbar(Context context, View view, int ownerType) {
        // Snackbar.make needs a view to attach to, so a null view shows nothing.
        if (view == null) {
            return;
        }
        // Owner type 8 picks the starting_download text; any other value picks
        // downloading_episode.
        Snackbar snackbar =
                Snackbar.make(
                        view,
                        context.getResources().getText(ownerType == 8 ? R.string.starting_download : R.string.downloading_episode),
                        Snackbar.LENGTH_LONG
                );
        snackbar.setAction(
                            "VIEW",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The action logs the same event codes as onDownloadClick,
                                    // with button=download_snackbar, then opens DownloadsActivity.
                                    Map<String, String> data = new HashMap<>();
                                    data.put("button", "download_snackbar");
                                    data.put("fragment", ChannelFragment.class.getSimpleName());
                                    AppEventLogger.sendAppEvent(context, 2, 2, data);

                                    Intent intent =
                                            new Intent(
                                                    context,
                                                    DownloadsActivity.class
                                            );
                                    context.startActivity(intent);
                                }
                            }
                    )
                    .setActionTextColor(
                            androidx.core.content.ContextCompat.getColor(
                                    context,
                                    R.color.default_accent
                            )
                    );

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(
                androidx.core.content.ContextCompat.getColor(
                context,
                R.color.yellow
        ));
        // snackbar_text is the Material id of the Snackbar's message view; it is recoloured black
        // to go with the yellow background set above.
        TextView snackbarTextView =
                        snackbarView.findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(
                        Color.BLACK
                );
        snackbar.show();
    }
}
