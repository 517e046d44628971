package com.obnonex.www.obnonex.downloader;

import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obnonex.www.obnonex.data.ObnonexContract;

import java.io.File;

import app.track.FeedItem;

/**
 * Where downloaded tracks live and how they get there: the system DownloadManager fetches a track
 * into the temporary folder, DownloadManagerActionReceiver moves the finished file into the
 * download folder, and a downloaded-track row records it. Deleting removes file, download and row.
 */
public class DownloadConfig {
    public static final String DIRECTORY = "downloads";
    public static final String DOWNLOAD_DIR = DIRECTORY;
    public static final String TEMP_DIR = "downloads_tmp";

    private static DownloadConfig instance;
    private final Context context;

    private DownloadConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadConfig getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadConfig(context);
        }
        return instance;
    }

    public File getDownloadDir() {
        return context.getExternalFilesDir(DIRECTORY);
    }

    /** The download folder, made on first use; null when it can't be made. */
    public File getDownloadDirectory() {
        File dir = getDownloadDir();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public File getTempDir() {
        return context.getExternalFilesDir(TEMP_DIR);
    }

    public File getPrimaryStorage() {
        return getDownloadDir();
    }

    public File getSecondaryStorage() {
        return getTempDir();
    }

    private DownloadManager manager() {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Queues the track's audio and stores a pending row with the id DownloadManager returns.
     * Returns that id.
     */
    public long enqueue(Context context, FeedItem item) {
        Uri uri = item.getUri() != null ? item.getUri() : Uri.parse(item.getTrack().getUrl());
        String fileName = String.format("track_%d.mp4", item.getTrack().getTrackId());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(item.getTrack().getTitle());
        request.setMimeType("audio/mp4");
        request.setDestinationInExternalFilesDir(context, TEMP_DIR, fileName);
        request.setVisibleInDownloadsUi(false);
        long downloadId = manager().enqueue(request);

        ContentValues values = new ContentValues();
        values.put("download_id", downloadId);
        values.put("track_id", item.getTrack().getTrackId());
        values.put("title", item.getTrack().getTitle());
        values.put("channel_id", item.getTrack().getChannelId());
        values.put("state", DownloadManager.STATUS_PENDING);
        values.put("duration", item.getTrack().getDuration());
        values.put("progress", 0);
        values.put("path", new File(getTempDir(), fileName).getPath());
        context.getContentResolver().insert(ObnonexContract.DownloadedTrack.CONTENT_URI, values);
        return downloadId;
    }

    /** Removes one track's file, its DownloadManager entry and its row. */
    public static void deleteDownload(int trackId, Context context) {
        delete(context, "track_id = ?", new String[]{String.valueOf(trackId)});
    }

    public static void removeDownload(int trackId, Context context) {
        deleteDownload(trackId, context);
    }

    /** Removes every downloaded track, and whatever is left in both folders. */
    public static void deleteAllTracks(Context context) {
        delete(context, null, null);
        DownloadConfig config = getInstance(context);
        deleteFiles(config.getDownloadDir());
        deleteFiles(config.getTempDir());
    }

    private static void delete(Context context, String selection, String[] args) {
        DownloadManager manager = getInstance(context).manager();
        Cursor cursor = context.getContentResolver().query(ObnonexContract.DownloadedTrack.CONTENT_URI,
                new String[]{"download_id", "path"}, selection, args, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                manager.remove(cursor.getLong(0));
                if (cursor.getString(1) != null) {
                    new File(cursor.getString(1)).delete();
                }
            }
            cursor.close();
        }
        context.getContentResolver().delete(ObnonexContract.DownloadedTrack.CONTENT_URI, selection, args);
    }

    private static void deleteFiles(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
