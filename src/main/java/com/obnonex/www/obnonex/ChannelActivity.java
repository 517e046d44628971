package com.obnonex.www.obnonex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.lifecycle.LiveData;

import app.channels.Languages;
import app.data.Schedule;
import app.profile.UserProfile;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.TextProgressBar;

import base.BaseActivity;
import app.db.detail.RecordingUploader;

/**
 * Track list related activity commands
 * are controlled from this activity.
 */
public class ChannelActivity extends BaseActivity {

    /**
     * At the start of the activity, a check is made to see
     * if there is a new episode publish request in the Intent.
     * If there is one, the recording is published while the
     * upload progress is shown. The channel fragment is then
     * added with its arguments from the Intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_list);

        // recording_path is present only when a new episode is to be published. Publishing runs
        // only on the first creation, not when the activity is recreated.
        String recordingPath = getIntent().getExtras().getString("recording_path");
        TextProgressBar trackUploadProgressBar = findViewById(R.id.track_upload_progress_bar);

        if (savedInstanceState == null && recordingPath != null) {
            trackUploadProgressBar.setText(getString(R.string.publishing));
            RecordingUploader.uploadRecording(this, recordingPath, trackUploadProgressBar);
        }
        // On recreation the fragment manager restores the fragment, and adding it again would
        // duplicate it. The age check observer is registered again on every creation.
        if (savedInstanceState == null) {
            ChannelFragment channelFragment = new ChannelFragment();

            Bundle arguments = new Bundle();
            // When the extras omit them, auto_play defaults to false and play_track_id to -1.
            arguments.putBoolean("auto_play", getIntent().getExtras().getBoolean("auto_play", false));
            arguments.putString("channel_id", getIntent().getExtras().getString("channel_id"));
            arguments.putInt("play_track_id", getIntent().getExtras().getInt("play_track_id", -1));
            channelFragment.setArguments(arguments);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, channelFragment)
                    .commit();
        }
        LiveData<Schedule> channelLiveData = (LiveData) ObnonexDatabase.getInstance(this).getTrackDao2().getLiveByName(getIntent().getExtras().getString("channel_id"));
        channelLiveData.observe(this, channel -> showAgeRestrictionDialog(channelLiveData, channel));
    }

    private void showAgeRestrictionDialog(LiveData<Schedule> channelLiveData, Schedule channel) {
        // The row may not be in the database yet. The observer stays registered and runs again
        // when it appears.
        if (channel == null) {
            return;
        }
        // Only channels whose client flags pass hasFlagBit12 get the prompt. Other channels
        // return without removing the observer, so a later update can still show it.
        if (!Languages.hasFlagBit12(channel.getFlags2())) {
            return;
        }
        Dialog new18Dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(R.string.age_above_eighteen)
                .setMessage(R.string.inappropriate_content)
                .setNegativeButton(getResources().getString(R.string.no), this::finishOnNoClicked)
                .setPositiveButton(getResources().getString(R.string.eighteen_plus), ChannelActivity::dismissAgeDialog)
                .setOnCancelListener(this::finishOnDialogCancel)
                .create();
        // Touching outside does not dismiss the dialog, so the user has to answer it or cancel it.
        new18Dialog.setCanceledOnTouchOutside(false);
        new18Dialog.show();

        // Removing the observer after showing the dialog keeps later database updates from showing
        // it again.
        channelLiveData.removeObservers(this);
    }

    /**
     * Declining leaves the channel screen entirely.
     */
    private void finishOnNoClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Accepting only closes the dialog and keeps the channel open.
     */
    private static void dismissAgeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void finishOnDialogCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * This method is responsible for creating the Menu
     * used for various track list related actions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String channelId = null;

        // The extras can be absent here. Without a non-empty channel id, no menu is inflated.
        if (getIntent().getExtras() != null) {
            channelId = getIntent().getExtras().getString("channel_id");
        }
        if (channelId != null && !channelId.isEmpty()) {
            getMenuInflater().inflate(R.menu.track_list_menu, menu);
            LiveData<Schedule> channelLiveData = (LiveData) ObnonexDatabase.getInstance(this).getTrackDao2().getLiveByName(channelId);
            channelLiveData.observe(this, channel -> showOwnerMenuItems(menu, channel));
        }
        return true;
    }

    private void showOwnerMenuItems(Menu menu, Schedule channel) {
        // Items become visible only when the session id equals the channel creator (getEpisodes()).
        // Nothing here hides them again, and the observer stays registered.
        if (channel != null && UserProfile.getSavedUserId(this) == channel.getEpisodes()) {
            menu.findItem(R.id.channel_edit).setVisible(true);
            menu.findItem(R.id.upload_track).setVisible(true);
        }
    }

    /**
     * A Menu Item in the Track List is selected,
     * perform the relevant action for this item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.channel_edit:
                Intent intent = new Intent(this.getApplicationContext(), ChannelCreateEditActivity.class);
                // CLEAR_TOP reuses an edit screen already in the task and drops the screens above
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("channel_id", getIntent().getExtras().getString("channel_id"));
                startActivity(intent);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
