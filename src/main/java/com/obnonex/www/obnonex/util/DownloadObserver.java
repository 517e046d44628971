/*
 * Watches one directory. When a file in it is modified or finishes writing, it looks up the stored
 * progress record for that file's full path and passes the record's start-time field to
 * reportProgress as a DownloadManager id. reportProgress queries that download's status and byte
 * counts and turns them into a percentage. The record lookup and the query run on the FileObserver
 * event thread, and only the final insert is handed to the database executor.
 */
package com.obnonex.www.obnonex.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.FileObserver;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import app.data.ProgressRecord;

public class DownloadObserver extends android.os.FileObserver {
    private String path;
    private Context context;

    public DownloadObserver(String path, Context context) {
        // CREATE is in the mask, but onEvent returns on it, so only MODIFY and CLOSE_WRITE lead to
        // a lookup.
        super(path, FileObserver.CREATE | FileObserver.CLOSE_WRITE | FileObserver.MODIFY);
        this.path = path;
        this.context = context;
    }
    private void saveProgress(int status, int progress, int downloadId, long totalBytes) {
        ObnonexDatabase database = ObnonexDatabase.getInstance(context);
        database.getStatsDao().insert(status, progress, downloadId, totalBytes);
    }

    public void reportProgress(int downloadId) {
        // 0 stands for an id that is not assigned yet, so nothing is queried.
        if (downloadId == 0) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager)context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(
                    cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            long downloadProgress = cursor.getLong(
                    cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            long totalSize = cursor.getLong(
                    cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

            cursor.close();

            // A total of 0 or less (unknown size) is skipped; this avoids a division by zero.
            if (totalSize <= 0) {
                return;
            }
            // Multiplying before dividing keeps the long arithmetic exact: 2,500,000 of 10,000,000
            // bytes gives 250,000,000 / 10,000,000 = 25.
            int progress = (int)((downloadProgress * 100) / totalSize);
            ObnonexDatabase.getDatabaseExecutor().execute(() ->
                    saveProgress(downloadStatus, progress, downloadId, totalSize));
        } else {
            cursor.close();
        }
    }

    public void checkDownloadByPath(String filePath) {
        ObnonexDatabase database = ObnonexDatabase.getInstance(context);
        ProgressRecord progress = database.getStatsDao().getByName(filePath);
        if (progress == null) {
            return;
        }
        // The progress record may not yet have the downloadId
        if (progress.getStartTime() == 0) {
            return;
        }
        reportProgress(progress.getStartTime());
    }

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.CLOSE_WRITE:
                break;
            case FileObserver.MODIFY:
                break;
            default:
                return;
        }
        // path is relative to the watched directory and is joined without a separator, so the
        // watched path must end with one to form the full path stored in the record.
        String changedFile = this.path + path;
        checkDownloadByPath(changedFile);
    }
}
