/*
 * onStart starts the download once and then polls its DownloadManager row every POLL_MILLIS;
 * onStop removes the pending polls until the next onStart. On success, poll sets finished before
 * dismissing, so onDismiss leaves the download alone, and then shares the file. On failure it only
 * dismisses. A cancel, or any dismiss before success, cancels through MediaDownloaderSingleton and
 * resets downloadId to -1, which also stops later polls.
 */
package com.obnonex.www.obnonex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.obnonex.www.obnonex.application.ObnonexDialogFragment;
import com.obnonex.www.obnonex.downloader.MediaDownloaderSingleton;
import com.obnonex.www.obnonex.track.Track;

/**
 * Downloads a track's video before it is shared (Track.share): shows the progress while the system
 * DownloadManager fetches it, then hands the file to Track.shareVideoFile. Cancelling stops the
 * download.
 */
public class DownloadDialogFragment extends ObnonexDialogFragment {
    public static final String TRACK_OBJECT = "track_object";
    public static final String DOWNLOAD_PROGRESS_DIALOG = "download_progress_dialog";
    private static final long POLL_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Track track;
    /**
     * -1 means no live download, either not yet started or already cancelled; onStart, poll and
     * cancelDownload all test for it.
     */
    private long downloadId = -1;
    private ProgressBar progressBar;
    /**
     * Set only on success, so onDismiss can tell a finished download from an abandoned one.
     */
    private boolean finished;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        track = (Track) getArguments().getSerializable(TRACK_OBJECT);
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.downloading_video)
                .setMessage(R.string.download_video_message)
                .setView(progressBar)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When onStart runs again after onStop, the existing download is polled again instead of
        // being started a second time.
        if (downloadId == -1) {
            downloadId = MediaDownloaderSingleton.getInstance(getActivity().getApplicationContext())
                    .downloadVideo(getActivity(), track);
        }
        handler.post(this::poll);
    }

    @Override
    public void onStop() {
        // The null token removes every pending poll posted to this handler.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        cancelDownload();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!finished) {
            cancelDownload();
        }
    }

    /**
     * A second call does nothing, because the first call resets downloadId to -1.
     */
    private void cancelDownload() {
        if (downloadId != -1 && getActivity() != null) {
            MediaDownloaderSingleton.getInstance(getActivity().getApplicationContext()).cancel(downloadId);
            downloadId = -1;
        }
    }

    /** Reads the download's state; on success shares the file, on failure closes the dialog. */
    private void poll() {
        if (getActivity() == null || downloadId == -1) {
            return;
        }
        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        // If the row is missing, the status stays pending and another poll is scheduled.
        int status = DownloadManager.STATUS_PENDING;
        if (cursor != null && cursor.moveToFirst()) {
            status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            if (total > 0) {
                // For example, 3 MB done of 12 MB gives 3*100/12 = 25. Multiplying before dividing
                // keeps the long from truncating to 0.
                progressBar.setProgress((int) (done * 100 / total));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            finished = true;
            // The activity is read before dismiss and used as the context for sharing.
            Context context = getActivity();
            dismiss();
            track.shareVideoFile(context);
        } else if (status == DownloadManager.STATUS_FAILED) {
            dismiss();
        } else {
            handler.postDelayed(this::poll, POLL_MILLIS);
        }
    }
}
