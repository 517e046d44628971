/*
 * Captures the activity's root view as a bitmap, compresses it to JPEG, writes it to a randomly
 * named file under the app's temp directory, and queues a one-time WorkManager job with
 * SnapshotUploadWorker, passing the file path and activity name as input data.
 */
package com.obnonex.www.obnonex.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

public abstract class ScreenshotUploader  {


    /**
     * Returns null if the temp directory cannot be created; otherwise returns what
     * AppUtils.writeBytesToFile gives, which the caller also treats as failure when null.
     */
    private static String saveToTempFile(Activity activity, byte[] data) {
        File tempDir = new File(activity.getFilesDir(), "temp");

        if(!tempDir.exists()) {
            if(!tempDir.mkdir()) {
                return null;
            }
        }

        // Write the file
        File tempFile = new File(tempDir, UUID.randomUUID().toString());
        return AppUtils.writeBytesToFile(data, tempFile);
    }

    public static void enqueueScreenshotUpload(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        View view = decorView.getRootView();

        if(view.getWindowVisibility() != View.VISIBLE)
            return;

        view.setDrawingCacheEnabled(true);
        // Always scales to 900 by 1600 without filtering, whatever the view's aspect ratio; the
        // cache is disabled again right after the copy is made.
        Bitmap bitmap = Bitmap.createScaledBitmap(view.getDrawingCache(), 900, 1600, false);
        view.setDrawingCacheEnabled(false);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
        byte[] data = bytes.toByteArray();

        String localFilePath = saveToTempFile(activity, data);
        if(localFilePath == null) {
            return;
        }

        Data.Builder builder = new Data.Builder();
        builder.putString("screenshot_storage_path", localFilePath);
        builder.putString("activity", activity.getClass().getSimpleName());

        OneTimeWorkRequest uploadWork =
                new OneTimeWorkRequest.Builder(SnapshotUploadWorker.class)
                        .setInputData(builder.build())
                        .build();

        WorkManager.getInstance(activity.getApplicationContext()).enqueue(uploadWork);
    }
}
