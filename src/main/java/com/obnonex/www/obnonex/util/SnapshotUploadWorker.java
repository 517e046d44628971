/*
 * Uploads a saved screenshot in the background. It reads the file named in its input data, deletes
 * it, and asks the backend for an upload URL. When that reply arrives, it records analytics events
 * and sends the JPEG bytes to the returned URL. doWork reports success as soon as the URL request
 * is queued, so the later network steps fall outside the worker's result and their failures do not
 * cause WorkManager to retry.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.ListenableWorker;

import app.analytics.AppEventLogger;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapshotUploadWorker extends Worker {

    public SnapshotUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private void uploadSnapshot(String activity, byte[] image, JSONObject responseBody) {
        // Nothing happens when the reply has no url key. image_path is also required: if it is
        // missing, getString throws JSONException, which is printed and skips everything after it,
        // including the upload.
        if (responseBody.has("url")) {
            try {
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("activity", activity);
                eventMap.put(
                        "snapshot_path",
                        responseBody.getString("image_path"));
                AppEventLogger.sendAppEvent(
                        getApplicationContext(),
                        7,
                        8,
                        eventMap);

                Bundle eventBundle = new Bundle();
                eventBundle.putString(
                        "snapshot_path",
                        responseBody.getString("image_path"));
                eventBundle.putString(
                        "activity_name",
                        activity);
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent(
                        "snapshot_capture", eventBundle);

                // Upload the image to backend
                BinaryRequest uploadRequest =
                        new BinaryRequest(responseBody.getString("url"),
                                image,
                                "image/jpeg",
                                null,
                                null);
                NetworkClient networkClient =
                        NetworkClient.getInstance(getApplicationContext());
                networkClient.enqueueRequest(uploadRequest);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        String storagePath = getInputData().getString("screenshot_storage_path");
        // The storage path must be present in the input data, since new File(null) throws
        // NullPointerException.
        File imageFile = new File(storagePath);

        byte[] image;
        try {
            // The file is deleted only after its bytes are read. On a read failure it stays on
            // disk and the worker reports failure without making any request.
            image = AppUtils.readFileBytes(imageFile);
            imageFile.delete();
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return ListenableWorker.Result.failure();
        }

        String activity = getInputData().getString("activity");
        // Method 0 is Volley's GET. The reply is cast to JSONObject and passed, together with the
        // bytes read above, to uploadSnapshot.
        HeaderedJsonRequest requestPresignedURL =
                new HeaderedJsonRequest(
                        getApplicationContext(),
                        0,
                        "https://api.audiostream.example/presigned/image/screenshot/",
                        null,
                        response ->
                                uploadSnapshot(activity, image, (JSONObject) response),
                        null);

        NetworkClient networkClient =
                NetworkClient.getInstance(getApplicationContext());
        networkClient.enqueueRequest(requestPresignedURL);

        return ListenableWorker.Result.success();
    }
}
