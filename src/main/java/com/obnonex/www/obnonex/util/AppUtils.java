package com.obnonex.www.obnonex.util;

import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * Small helpers shared across the app.
 */
public class AppUtils {

    /**
     * Duration of the media file at path in milliseconds, or 0 when the path is null or the file
     * can't be read.
     */
    public static long getMediaDuration(String path) {
        if (path == null || !new File(path).exists()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Size in bytes of the file at path, or 0 when the path is null or there is no such file.
     */
    public static long getPathSize(String path) {
        return path == null ? 0 : new File(path).length();
    }
}
