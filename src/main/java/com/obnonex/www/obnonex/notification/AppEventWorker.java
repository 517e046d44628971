/*
 * Reports an app event to a backend once a day through WorkManager. enqueue registers a unique
 * periodic job with input codes type 4 and event 6, which runs only while a network is connected.
 * doWork posts a JSON body with the device's ANDROID_ID, a fixed version code, the Android release
 * and the two codes, then waits synchronously for the Volley response.
 */
package com.obnonex.www.obnonex.notification;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obnonex.www.obnonex.util.NetworkClient;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AppEventWorker extends Worker {

    public static String workName = "obnonex_app_active";
    public static int repeatIntervalDays = 1;
    public static int timeoutSeconds = 30;

    public AppEventWorker(@NonNull Context context,
                          @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueue(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        Data data = new Data.Builder()
                .putInt("type", 4)
                .putInt("event", 6)
                .build();
        PeriodicWorkRequest request =  new PeriodicWorkRequest.Builder(AppEventWorker.class,
                repeatIntervalDays, TimeUnit.DAYS)
                .setConstraints(constraints)
                .setInputData(data)
                .build();

        WorkManager workManager = WorkManager.getInstance(context);
        // KEEP leaves an already scheduled job with this name untouched, so calling enqueue on
        // every start does not reset the daily schedule.
        workManager.enqueueUniquePeriodicWork(workName, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        // These defaults apply only when a key is missing; work scheduled by enqueue always
        // carries both values.
        int type = getInputData().getInt("type", 4);
        int event = getInputData().getInt("event", 1);
        RequestFuture future = RequestFuture.newFuture();
        Map<String, Object> params = new HashMap<>();
        String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        params.put("device_id", deviceId);
        params.put("version_code", 746);
        params.put("android_version", Build.VERSION.RELEASE);
        params.put("event", event);
        params.put("type", type);
        params.put("value", null);
        // Method code 1 is Volley's POST. The future serves as both success and error listener, so
        // a Volley error comes out as an exception from get.
        JsonObjectRequest request = new JsonObjectRequest
                (1, "https://api.audioapp.example/app-event/", new JSONObject(params),
                        future, future);
        NetworkClient.getInstance(getApplicationContext()).enqueueRequest(request);
        try {
            // Blocks this worker's background thread for up to 30 seconds. A timeout, an
            // interruption or a network error returns failure, and the periodic job still runs
            // again in the next period.
            future.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (Exception e) {
            return Result.failure();
        }
        return Result.success();
    }
}
