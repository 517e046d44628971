/*
 * Handles system download-manager broadcasts. On a completion broadcast it looks up the download
 * by id and skips mp4 videos. For a successful download it copies the file into the configured
 * download directory, deletes the original, and records the final path in the stats table through
 * the database executor. A failed download only has its status written. A click on the download
 * notification opens the downloads screen in a new task. File copying runs on the thread that
 * delivers the broadcast, while database writes are handed to the shared executor.
 */
package com.obnonex.www.obnonex.downloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.obnonex.www.obnonex.DownloadsActivity;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.Executor;

import com.obnonex.www.obnonex.downloader.DownloadConfig;

public class DownloadManagerActionReceiver extends BroadcastReceiver {

    /**
     * Moves the downloaded file into the download directory.
     * Returns the new path, or null if the directory is unavailable or the copy failed.
     */
    private static String copyDownloadedFile(Context context, String downloadPathStr) {
        DownloadConfig storageHelper = DownloadConfig.getInstance(context);
        File downloadDirectory = storageHelper.getDownloadDirectory();

        // Both checks must pass, a present directory and a successful setWritable(true), or null
        // is returned and the caller falls back to the download manager's own path.
        if (downloadDirectory != null && downloadDirectory.setWritable(true)) {
            File downloadedFile = new File(downloadPathStr);
            // The copy keeps the original base name; FileOutputStream opens the target for
            // writing, so an existing file with that name in the directory is replaced.
            File copiedFile = new File(downloadDirectory, downloadedFile.getName());
            try (FileChannel src = new FileInputStream(downloadedFile).getChannel();
                 FileChannel dst = new FileOutputStream(copiedFile).getChannel()) {
                src.transferTo(0, src.size(), dst);
            } catch (FileNotFoundException e) {
                Log.e(DownloadManagerActionReceiver.class.getName(), e.toString());
                return null;
            } catch (IOException e) {
                Log.e(DownloadManagerActionReceiver.class.getName(), e.toString());
                return null;
            }

            // This is reached only when the copy threw nothing, so after any failure the original
            // file stays where the download manager put it.
            downloadedFile.delete();
            return copiedFile.getPath();
        } else {
            return null;
        }
    }

    /**
     * Marks the record complete with progress 100, for example status 8 (successful) with the
     * copied path, or with the original path when copyDownloadedFile returned null.
     */
    private static void updateDownloadRecord(Context context, int status, String copiedFilePath,
                                             String downloadPath, long downloadId) {
        ObnonexDatabase database = ObnonexDatabase.getInstance(context);
        if (copiedFilePath == null) {
            copiedFilePath = downloadPath;
        }
        database.getStatsDao().update(status, 100, copiedFilePath, downloadId);
    }

    /**
     * Only the status and time are written; the stored path and progress are left as they were.
     */
    private static void markDownloadFailed(Context context, int status, long downloadId) {
        ObnonexDatabase database = ObnonexDatabase.getInstance(context);
        database.getStatsDao().updateTime(status, downloadId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(
                context.DOWNLOAD_SERVICE);

        String action = intent.getAction();
        switch (action) {
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                // The -1 default marks a broadcast without a download id, which is ignored.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == -1) {
                    return;
                }
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                // An empty result (download removed or unknown id) ends handling; the cursor is
                // closed on every exit path below as well.
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return;
                }

                // Don't do anything with videos
                String mimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
                // Videos get no file move and no database update.
                if (mimeType.equals("video/mp4")) {
                    cursor.close();
                    return;
                }

                // On success, move the file and store its new path; on failure, record the status.
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Statuses other than successful or failed, such as pending or paused, fall
                // through both branches and only close the cursor.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String downloadedPathStr =  Uri.parse(
                            cursor.getString(
                                    cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                            )).getPath();
                    String copiedPathStr = copyDownloadedFile(context, downloadedPathStr);

                    // Update the database on a background thread
                    Executor queryExecutor = ObnonexDatabase.getDatabaseExecutor();
                    // The lambda captures the id, status and both paths, so the write does not
                    // depend on the cursor, which is closed before it may run.
                    queryExecutor.execute(
                            () -> updateDownloadRecord(context, status, copiedPathStr,
                                    downloadedPathStr, downloadId)
                    );
                }

                if (status == DownloadManager.STATUS_FAILED) {
                    Executor queryExecutor = ObnonexDatabase.getDatabaseExecutor();
                    queryExecutor.execute(
                        () -> markDownloadFailed(context, status, downloadId)
                    );
                }

                cursor.close();
                return;
            case DownloadManager.ACTION_NOTIFICATION_CLICKED:
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver's
                // non-activity context.
                Intent downloadIntent = new Intent(context, DownloadsActivity.class);
                downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(downloadIntent);
                return;
            default:
                return;
        }
    }
}
