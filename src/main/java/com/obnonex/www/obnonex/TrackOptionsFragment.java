/*
 * Shows the download state and actions for one track, given by id. onCreateView inflates the
 * layout, keeps the options container and status label, and observes the content DAO's record for
 * the track. Each emission calls bindTrack, which hides or shows the containers and lets
 * updateActionButton set the status text and click action. The download, report, details and
 * channel actions each close this fragment after acting. Signed-out users go through a
 * SignInDialogFragment targeted at this fragment, and onActivityResult then continues the download
 * (code 100) or the report (code 116) using the track id from the returned extras.
 */
package com.obnonex.www.obnonex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.profile.UserProfile;
import app.track.FeedItem;

import context.AppContextProvider;

import com.obnonex.www.obnonex.downloader.DownloadConfig;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AnalyticsEvents;
import com.obnonex.www.obnonex.util.IntentUtils;

/**
 * Displays additional details about a track such as download button and track status.
 */
public class TrackOptionsFragment extends BaseFragment {

    /**
     * Both are set in onCreateView before the observer is registered, because bindTrack and
     * updateActionButton write to them.
     */
    private View optionsContainer;
    private TextView statusText;

    /**
     * Fixed at construction. The observed record, the sign-in arguments and playTrack all use it.
     */
    private int trackId;

    public TrackOptionsFragment(int trackId) {
        this.trackId = trackId;
    }

    /**
     * Signed-in users get the report dialog straight away. Otherwise sign-in opens with request
     * code 116, and onActivityResult opens the report dialog once a result comes back.
     */
    private void onAddClick(View v) {
        if (UserProfile.isLoggedIn(getContext())) {
            IntentUtils.showTrackReportDialog(getContext(), trackId);
        } else {
            SignInDialogFragment signInDialog = new SignInDialogFragment();
            Bundle args = new Bundle();
            args.putSerializable("track_id", trackId);
            args.putString("title", getString(R.string.signin_track_report));
            signInDialog.setArguments(args);
            signInDialog.setTargetFragment(this, 116);
            // Shown through the activity's fragment manager, while downloadTrack uses the parent
            // fragment manager.
            signInDialog.show(getActivity().getSupportFragmentManager(), "AUTH_TAG");
        }
        dismiss();
    }

    private void showTrackDialog(View v) {
        Bundle args = new Bundle();
        args.putLong(TrackDialogFragment.TRACK_ID, trackId);
        TrackDialogFragment dialog = new TrackDialogFragment();
        dialog.setArguments(args);
        // The details dialog receives the id as a long under TrackDialogFragment.TRACK_ID.
        dialog.show(getParentFragmentManager(), TrackDialogFragment.class.getSimpleName());
        dismiss();
    }

    private void openChannel(FeedItem feedItem, View v) {
        Intent intent = new Intent(getContext(), ChannelActivity.class);
        intent.putExtra("channel_id", feedItem.getTrack().getChannelId());
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing ChannelActivity in the task forward and
        // clears the activities above it, instead of stacking another one. setFlags also replaces
        // any other flags on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(intent);
        dismiss();
    }

    private void bindTrack(View view, Boolean areInnerOptionsVisible, FeedItem feedItem) {
        // A null record hides both the actions and the expanded options.
        if (feedItem == null) {
            optionsContainer.setVisibility(View.GONE);
            view.findViewById(R.id.expanded_options_container).setVisibility(View.GONE);
        } else {
            optionsContainer.setVisibility(View.VISIBLE);
            view.findViewById(R.id.expanded_options_container).setVisibility(
                    areInnerOptionsVisible ? View.VISIBLE : View.GONE);

            // The record's getPosition value is passed as the status that picks the action.
            updateActionButton(feedItem.getPosition(), feedItem);

            // Tapping the expanded options opens the channel of the record bound at that moment,
            // since each emission replaces the listener.
            view.findViewById(R.id.expanded_options_container).setOnClickListener(
                    (View view2) -> openChannel(feedItem, view2)
            );
        }
    }

    /**
     * Its signature matches DialogInterface.OnClickListener, so the delete dialog's positive
     * button can call it.
     */
    private void deleteDownload(FeedItem feedItem, DialogInterface dialog, int which) {
        DownloadConfig.removeDownload(feedItem.getTrack().getTrackId(), getContext());
        dialog.dismiss();
    }

    private void startDownload(FeedItem feedItem) {
        // Runs on the database executor, as downloadTrack arranges.
        IntentUtils.onDownloadClick(AppContextProvider.getContext(), feedItem, getView());
        IntentUtils.showDownloadSnackbar(getContext(), getView(), 2);
    }

    private void onDeleteClick(FeedItem feedItem, View v) {
        showDeleteDialog(feedItem);
    }

    private void playTrack(View v) {
        // Tapping while the status is 1 or 2 removes this track's download.
        DownloadConfig.removeDownload(trackId, getContext());
    }

    private void onDownloadClick(FeedItem feedItem, View v) {
        downloadTrack(feedItem);
    }

    /**
     * Logs the delete click with the track and channel ids, then asks for confirmation. Only the
     * positive button deletes; cancel just closes the dialog.
     */
    private void showDeleteDialog(FeedItem feedItem) {
        Bundle bundle = new Bundle();
        bundle.putInt("track_id", feedItem.getTrack().getTrackId());
        bundle.putString("channel_id", feedItem.getTrack().getChannelId());
        AnalyticsEvents.logClickWithParams(getContext(), "delete_download_button", bundle);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setPositiveButton(
                        String.valueOf(
                                getContext().getResources().getText(R.string.delete)
                        ),
                        (dialog, which) -> deleteDownload(feedItem, dialog, which)
                )
                .setTitle(
                        String.valueOf(
                                getContext().getResources().getText(R.string.delete_downloaded_track)
                        )
                )
                .setNegativeButton(
                        String.valueOf(
                                getContext().getResources().getText(R.string.cancel)
                        ), null
                );
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Starting a download touches the database, so it runs on the query executor. Signed-out users
     * get sign-in with request code 100, and onActivityResult resumes the download from there.
     */
    private void downloadTrack(FeedItem feedItem) {
        Bundle bundle = new Bundle();
        bundle.putInt("track_id", feedItem.getTrack().getTrackId());
        bundle.putString("channel_id", feedItem.getTrack().getChannelId());
        // The click is logged before the sign-in check, so taps by signed-out users are counted
        // too.
        AnalyticsEvents.logClickWithParams(getContext(), "download_button", bundle);

        if (UserProfile.isLoggedIn(getContext())) {
            ObnonexDatabase.getDatabaseExecutor().execute(() -> startDownload(feedItem));
        } else {
            SignInDialogFragment signInDialog = new SignInDialogFragment();
            Bundle args = new Bundle();
            args.putInt("track_id", trackId);
            args.putString("title", getContext().getString(R.string.signin_download));
            signInDialog.setArguments(args);
            signInDialog.setTargetFragment(this, 100);
            signInDialog.show(getParentFragmentManager(), "AUTH_TAG");
        }
        dismiss();
    }

    /**
     * Statuses 1 and 2 show the downloading text, status 8 shows the saved text with delete, and
     * every other value shows the download text. Each case also replaces the container's click
     * listener, so the action always matches the label shown.
     */
    private void updateActionButton(int playerStatus, FeedItem feedItem) {
        switch (playerStatus) {
            case 1:
            case 2:
                statusText.setText(getString(R.string.downloading_dots));
                optionsContainer.setOnClickListener(this::playTrack);
                break;

            case 8:
                statusText.setText(getString(R.string.saved_delete));
                optionsContainer.setOnClickListener((View view) -> onDeleteClick(feedItem, view));
                break;

            default:
                statusText.setText(getString(R.string.download));
                optionsContainer.setOnClickListener((View view) -> onDownloadClick(feedItem, view));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_track_list_item, container, false);
        // Missing arguments or a missing key count as false.
        Boolean areInnerOptionsVisible = getArguments() != null && getArguments().getBoolean("are_inner_options_visible", false);
        if (areInnerOptionsVisible) {
            // We need make the item expanded
            view.findViewById(R.id.expanded_options_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.playlist_options).setVisibility(View.VISIBLE);
        }

        optionsContainer = view.findViewById(R.id.button_labels);
        statusText = view.findViewById(R.id.label_playing);
        view.findViewById(R.id.playlist_options).setOnClickListener((View view2) -> onAddClick(view2));

        view.findViewById(R.id.options).setOnClickListener((View view2) -> this.showTrackDialog(view2));

        ObnonexDatabase obnonexDatabase = ObnonexDatabase.getInstance(getContext());
        // The observer is tied to this fragment's lifecycle, and every change to the track's
        // record rebinds the view.
        obnonexDatabase.getContentDao().observeByType(trackId).observe(this, feedItem -> bindTrack(view, areInnerOptionsVisible, (FeedItem) feedItem));

        return view;
    }

    /**
     * Reads the database synchronously, so it must run on the query executor, as onActivityResult does.
     */
    private void downloadTrackById(int trackId) {
        // Reads the record fresh by id, because no bound FeedItem is carried through sign-in.
        FeedItem feedItem = ObnonexDatabase.getInstance(getContext()).getContentDao().findByType(trackId);
        IntentUtils.onDownloadClick(AppContextProvider.getContext(), feedItem, getView());
        IntentUtils.showDownloadSnackbar(getContext(), getView(), 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This local trackId comes from the result extras and shadows the field. The request code
        // alone picks the action, and other codes are ignored.
        int trackId = data.getExtras().getInt("track_id");
        switch (requestCode) {
            case 100:
                // Download the track after sign-in
                ObnonexDatabase.getDatabaseExecutor().execute(() -> downloadTrackById(trackId));
                break;

            case 116:
                IntentUtils.showTrackReportDialog(getContext(), trackId);
                break;
        }
    }
}
