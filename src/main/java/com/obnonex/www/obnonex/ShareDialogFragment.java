/*
 * Builds a confirmation dialog from the track_id argument. The positive button opens a chooser
 * with a plain-text share link and then reports the event, while cancel just closes the dialog.
 */
package com.obnonex.www.obnonex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.track.TrackEventReporter;

/**
 * Asks before sharing a playlist track; sharing sends its link to the app the user picks and
 * reports a share event (type 16) for the track.
 */
public class ShareDialogFragment extends DialogFragment {
    public static final String TRACK_ID_ARG = "track_id";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The id is stored as a long but narrowed to int; requireArguments throws if no arguments
        // were set.
        final int trackId = (int) requireArguments().getLong(TRACK_ID_ARG);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.share)
                .setMessage(R.string.share_track_message)
                .setPositiveButton(R.string.share, (dialog, which) -> {
                    // The link text comes from a string resource formatted with the track id.
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_track_link, trackId));
                    startActivity(Intent.createChooser(send, getString(R.string.share)));
                    // The event is reported right after the chooser starts, whether or not the
                    // user completes the share.
                    TrackEventReporter.reportEvent(requireContext(), trackId, 16, null);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
