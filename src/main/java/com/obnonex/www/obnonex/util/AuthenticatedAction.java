/*
 * Static helpers that carry out actions for the signed-in user and keep no state of their own;
 * each call takes its own Context. A reaction first writes a pending state to the track provider,
 * then sends the request, and in either callback writes the final state on the database executor
 * and notifies the track URI so observers refresh. Subscribing and following pass straight through
 * to their own classes. Other helpers start activities with extras or show a dialog or snackbar
 * around a network or download call.
 */
package com.obnonex.www.obnonex.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnonex.www.obnonex.CommentListActivity;
import com.obnonex.www.obnonex.OfflineActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.UserActivity;
import com.obnonex.www.obnonex.channel.ChannelSubscription;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.downloader.MediaDownloaderSingleton;
import com.obnonex.www.obnonex.track.Reaction;
import com.obnonex.www.obnonex.track.SaveTrackEvent;
import com.obnonex.www.obnonex.track.Track;
import com.obnonex.www.obnonex.user.UserFollowing;

public class AuthenticatedAction {
    /**
     * Key whose presence in the reaction response marks the request as accepted.
     */
    public static final String ID = "id";

    public static void react(final Context context, final int trackId,
                             final int reaction) {
        // State written back when the request fails: a reaction of 1 falls back to 0, and any
        // other value falls back to 1.
        int errorReaction = (reaction == 1) ? 0 : 1;
        // Third value passed to updateRange on success when the response holds an id: reaction 1
        // gives 1, any other gives -1, and a response without an id gives 0.
        final int successReaction = (reaction == 1)
                ? 1 : -1;

        // set pending reaction type
        ContentValues values = new ContentValues();
        // Marks the row as pending before the network call, -1 for reaction 1 and -2 otherwise,
        // until one of the callbacks below replaces it.
        values.put("reaction_type",
                (reaction == 1)
                    ? -1
                    : -2);
        context.getContentResolver().update(
                ObnonexContract.Track.CONTENT_URI,
                values,
                "track_id = ?",
                new String[] { String.valueOf(trackId) });

        // For reaction 1 on track 7, the row is first set to -1; success then writes
        // updateRange(7, 1, 1), or (7, 1, 0) if the response lacks an id, and failure writes (7,
        // 0, 0). Both writes run on the database executor, off the callback's thread.
        Reaction.execute(context, trackId, reaction, response -> {
            ObnonexDatabase.getDatabaseExecutor().execute(() -> {
                ObnonexDatabase.getInstance(context)
                        .getContentDao().updateRange(
                        trackId,
                        reaction,
                        response.has(ID) ? successReaction : 0);
                // The DAO write does not go through the content resolver, so this notify is what
                // makes observers of the track URI reload.
                context.getContentResolver().notifyChange(ObnonexContract.Track.CONTENT_URI, null);
            });

        }, error -> {
            ObnonexDatabase.getDatabaseExecutor().execute(() -> {
                ObnonexDatabase.getInstance(context)
                        .getContentDao().updateRange(
                        trackId,
                        errorReaction,
                        0);
                context.getContentResolver().notifyChange(ObnonexContract.Track.CONTENT_URI, null);

            });
            Toast.makeText(context,
                    R.string.network_error,
                    Toast.LENGTH_SHORT)
                    .show();
        });
    }

    public static void subscribe(Context context, String channelId,
                                 ChannelSubscription.ChannelSubscriptionListener listener) {
        ChannelSubscription.subscribe(context, channelId, listener);
    }

    public static void follow(
            final Context context,
            long userProfileId,
            final UserFollowing.UserFollowingListener listener
    ) {
        UserFollowing.follow(context, userProfileId, listener);
    }

    public static void download(final Context context, Track track, View rootView) {
        // The download starts before the snackbar, so a null rootView only skips the snackbar, not
        // the download.
        MediaDownloaderSingleton.getInstance(context).downloadOfflineAudio(context, track);
        AuthenticatedAction.showOfflineSnackbar(context, rootView);
    }

    public static void startCommentListActivity(Context context,
                                                String channelId, long owner) {
        // Opens comments by channel id; the overload below takes an int track id instead, and both
        // pass the owner.
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra(CommentListActivity.CHANNEL_ID, channelId);
        intent.putExtra(CommentListActivity.OWNER, owner);
        // CLEAR_TOP reuses an existing CommentListActivity in the task, closing the activities
        // above it, rather than stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startCommentListActivity(Context context,
                                                int trackId, long owner) {

        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra(CommentListActivity.TRACK_ID, trackId);
        intent.putExtra(CommentListActivity.OWNER, owner);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void report(final Context context, final int trackId) {
        // The dialog starts with REPORT disabled and enables it on the first choice, so the
        // positive handler never sees a list with nothing checked.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle("Report this audio")
                .setSingleChoiceItems(R.array.report_types, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setEnabled(true);
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton("REPORT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        ListView lv = dialog.getListView();
                        int checkedItemPos = lv.getCheckedItemPosition();
                        // Sends event type 4 with the chosen list position as text; for example,
                        // the third report type is sent as "2".
                        SaveTrackEvent.execute(context, trackId,
                                4,
                                String.valueOf(checkedItemPos),
                                new SaveTrackEvent.SaveTrackEventListener() {
                            @Override
                            public void onSave() {
                                Toast.makeText(context,
                                        R.string.audio_reported, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError() {
                                Toast.makeText(context,
                                        R.string.network_error, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }).create();
        dialog.show();
        // Dialog buttons exist only after show(), so REPORT can only be disabled here, after the
        // dialog is shown.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setEnabled(false);
    }

    private static void showOfflineSnackbar(final Context context, View view) {
        // Without a view to anchor to there is no snackbar; the download has already been started
        // by the caller.
        if (view == null)
            return;
        Snackbar snackbar = Snackbar.make(view,
                context.getResources().getText(R.string.downloading_audio),
                Snackbar.LENGTH_LONG)
                .setAction("VIEW", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OfflineActivity.class);
                        context.startActivity(intent);
                    }
                })
                .setActionTextColor(ContextCompat.getColor(context, R.color.green));
        // set color
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGrey));
        // Reaches the snackbar's own text view by its library id to set black text on the light
        // grey background.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.BLACK);
        snackbar.show();

    }

    public static void postRecording(Context context, Long userId, String path) {
        Intent intent = new Intent(context, UserActivity.class);
        // userId is a Long, so it goes through the Serializable putExtra overload and a null id is
        // stored as null instead of being unboxed.
        intent.putExtra("user_id", userId);
        intent.putExtra("recording_path", path);
        context.startActivity(intent);
    }
}
