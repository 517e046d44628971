/*
 * Wraps the system DownloadManager in a process-wide instance that queues track audio into an
 * offline folder and track video into a share folder under the app's external files directory.
 * Each audio download is also recorded as a DownloadedTrack row through the content resolver, with
 * its expected file path, and logged through SaveTrackEvent. Video downloads are not recorded;
 * their id is returned so the caller can track or cancel them. remove undoes an audio download by
 * deleting the file, the DownloadManager entry and the matching row.
 */
package com.obnonex.www.obnonex.downloader;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;

import app.data.ProgressRecord;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.track.SaveTrackEvent;
import com.obnonex.www.obnonex.track.Track;

import java.io.File;

public class MediaDownloaderSingleton {

    /**
     * Subfolder names used under both the external and internal files directories.
     */
    public static String OFFLINE_DIR = "offline";
    public static String SHARE_DIR = "share";

    private static MediaDownloaderSingleton mInstance = null;

    private DownloadManager mDownloadManager;
    private File mOfflineExternalDirectory;
    private File mOfflineInternalDirectory;

    private MediaDownloaderSingleton(Context applicationContext) {
        mDownloadManager = (DownloadManager)
                applicationContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mOfflineExternalDirectory = applicationContext.getExternalFilesDir(OFFLINE_DIR);
        mOfflineInternalDirectory = new File(
                applicationContext.getFilesDir(), OFFLINE_DIR);
    }

    /**
     * Lazily created under the class lock; only the first caller's context is used, and later
     * contexts are ignored.
     */
    public static synchronized MediaDownloaderSingleton getInstance(
            Context applicationContext) {
        if (mInstance == null) {
            mInstance = new MediaDownloaderSingleton(applicationContext);
        }
        return mInstance;
    }

    public File getExternalOfflineDirectory() {
        return mOfflineExternalDirectory;
    }

    /**
     * Creates the internal folder on first use; mkdir makes only the last path segment, and a
     * failed creation returns null.
     */
    public File getInternalOfflineDirectory() {
        if (!mOfflineInternalDirectory.exists()) {
            if (!mOfflineInternalDirectory.mkdir()) {
                return null;
            }
        }

        return mOfflineInternalDirectory;
    }


    public void downloadOfflineAudio(Context context, Track track) {
        DownloadManager.Request request = new DownloadManager.Request(track.getAudioUri());
        request.setTitle(track.getTitle());
        request.setMimeType("audio/mp4");
        // The file lands in the external files directory's offline folder, and saveDownloadedTrack
        // rebuilds the same path for its row.
        request.setDestinationInExternalFilesDir(
                context, OFFLINE_DIR, track.getFilename());
        request.setVisibleInDownloadsUi(false);

        long downloadId = mDownloadManager.enqueue(request);

        // The row is inserted right after enqueue, with the new download id as its key.
        saveDownloadedTrack(context, downloadId, track);
    }

    public long downloadVideo(Context context, Track track) {
        DownloadManager.Request request = new DownloadManager.Request(track.getVideoUri());
        request.setTitle(track.getTitle());
        request.setMimeType("video/mp4");
        request.setDestinationInExternalFilesDir(
                context, SHARE_DIR, track.getVideoFilename());
        request.setVisibleInDownloadsUi(false);
        // Unlike audio, video downloads also hide the system notification.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

        return mDownloadManager.enqueue(request);
    }

    public void cancel(long downloadId) {
        // Only removes the DownloadManager entry; no DownloadedTrack row or given file is touched.
        mDownloadManager.remove(downloadId);
    }

    public void remove(Context context, long downloadId, File filePath) {
        // The file delete result is ignored, so the entry and row are still removed when the file
        // is already gone.
        filePath.delete();
        mDownloadManager.remove(downloadId);

        String[] downloadArgument = { String.valueOf(downloadId) };
        // Deletes every DownloadedTrack row carrying this download id.
        context.getContentResolver().delete(
                ObnonexContract.DownloadedTrack.CONTENT_URI,
                "download_id = ?",
                downloadArgument);
    }

    private static void saveDownloadedTrack(Context context,
                                            long downloadId, Track track) {
        ContentValues downloadValues = new ContentValues();
        downloadValues.put("download_id", downloadId);
        downloadValues.put("track_id", track.getTrackId());
        downloadValues.put("title", track.getTitle());
        downloadValues.put("channel_id", track.getChannelId());
        // Starts as pending with the default progress; other code must update state and progress
        // as the download runs.
        downloadValues.put("state", DownloadManager.STATUS_PENDING);
        downloadValues.put("duration", track.getDuration());
        downloadValues.put("progress", ProgressRecord.defaultCount());
        // For example, filename "a.m4a" gives "<external files dir>/offline/a.m4a", matching the
        // destination set in downloadOfflineAudio.
        String filePath = String.format("%s/%s",
                context.getExternalFilesDir(OFFLINE_DIR).toString(),
                track.getFilename());
        downloadValues.put("path", filePath);

        context.getContentResolver().insert(
                ObnonexContract.DownloadedTrack.CONTENT_URI, downloadValues);

        // activity type 2 marks a download
        SaveTrackEvent.execute(context, track.getTrackId(),
                2,
                String.valueOf(downloadId));
    }
}
