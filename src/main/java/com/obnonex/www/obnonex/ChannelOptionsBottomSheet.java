/*
 * Bottom sheet of per-channel actions: two download controls that call back into the channel's
 * track adapter, and a report entry that needs sign-in. onCreateView gives each button a handler
 * that logs a click with the channel id and dismisses the sheet. It then counts the adapter's
 * tracks by position value to decide which download buttons to show. When the user is signed out,
 * the report path goes through SignInDialogFragment with this sheet as its target, and
 * onActivityResult with request code 102 opens the report dialog afterwards.
 */
package com.obnonex.www.obnonex;

import app.track.FeedItem;
import app.profile.UserProfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.IntentUtils;

public class ChannelOptionsBottomSheet extends ExpandedBottomSheet {

    private String channelId;
    /**
     * Supplies the track list read in onCreateView and receives both cancel calls, so it must be
     * non-null before the view is created.
     */
    private ChannelFragment.ChannelTrackAdapter downloadListener;

    public ChannelOptionsBottomSheet(String channelId, ChannelFragment.ChannelTrackAdapter downloadListener) {
        this.channelId = channelId;
        this.downloadListener = downloadListener;
    }

    private void onCancelDownloadsClick(Bundle logParams, View view) {
        AnalyticsEvents.logClickWithParams(getContext(), "cancel_active_downloads_button", logParams);
        // Passing false here and true in onDeleteDownloadsClick is the only difference between the
        // two download actions inside this sheet.
        downloadListener.cancelDownloads(false);
        dismiss();
    }

    private void onDeleteDownloadsClick(Bundle logParams, View view) {
        AnalyticsEvents.logClickWithParams(getContext(),
                "delete_channel_downloaded_tracks_button", logParams);
        downloadListener.cancelDownloads(true);
        dismiss();
    }

    private void onLoginClick(Bundle logParams, View view) {
        if (UserProfile.isLoggedIn(getContext())) {
            IntentUtils.showChannelReportDialog(getContext(), channelId);
        } else {
            SignInDialogFragment signInDialog = new SignInDialogFragment();
            signInDialog.setArguments(logParams);
            // Request code 102 ties the dialog's result back to onActivityResult below, which then
            // opens the report dialog.
            signInDialog.setTargetFragment(this, 102);
            signInDialog.show(getParentFragmentManager(), "AUTH_TAG");
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One Bundle is shared by all three handlers, so every logged click and the sign-in
        // dialog's arguments carry channel_id.
        Bundle logParams = new Bundle();
        logParams.putString("channel_id", channelId);
        View view = inflater.inflate(R.layout.channel_options, container, false);
        view.findViewById(R.id.cancel_active_downloads_button)
            .setOnClickListener(v -> onCancelDownloadsClick(logParams, v));
        view.findViewById(R.id.delete_channel_downloaded_tracks_button)
            .setOnClickListener(v -> onDeleteDownloadsClick(logParams, v));
        view.findViewById(R.id.channel_options_login_button)
            .setOnClickListener(v -> onLoginClick(logParams, v));

        // Tracks at position 8 count as pending and those at 1 or 2 as downloaded; any other value
        // adds to neither. Example: positions [8, 8, 3] give pending 2, downloaded 0.
        int pendingCount = 0, downloadedCount = 0;
        for (FeedItem track : downloadListener.getTracks()) {
            if (track.getPosition() == 8)
                pendingCount += 1;
            if (track.getPosition() == 1 ||
                track.getPosition() == 2)
                downloadedCount += 1;
        }

        // The delete button shows only when some track is at 8 and none is at 1 or 2; with
        // positions [8, 1] it is hidden.
        if (pendingCount > 0 && downloadedCount == 0) {
            view.findViewById(R.id.delete_channel_downloaded_tracks_button).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.delete_channel_downloaded_tracks_button).setVisibility(View.GONE);
        }

        // The cancel button depends only on downloadedCount, so both buttons can be hidden at
        // once, for example when there are no tracks.
        if (downloadedCount > 0)
            view.findViewById(R.id.cancel_active_downloads_button).setVisibility(View.VISIBLE);
        else
            view.findViewById(R.id.cancel_active_downloads_button).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not read: any result for request 102 opens the report dialog.
        if (requestCode == 102)
            IntentUtils.showChannelReportDialog(getContext(), channelId);
    }
}
