/*
 * Polls the DeepLinkPrefs file for a deferred deep link. If one is found, the run reports it as an
 * app event and as a deeplink_first_open analytics event. Otherwise it enqueues a new copy of
 * itself one second later with the counter raised by one, up to 600. Every run returns success, so
 * the polling goes through new requests and not through WorkManager's retry backoff.
 */
package com.obnonex.www.obnonex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.analytics.AppEventLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// Worker that polls for a Google Ads deferred deep link, retrying every second
public class GoogleAdsDeepLinkWorker extends Worker {
    public GoogleAdsDeepLinkWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // The first run has no input and starts at 0. Each retry waits at least one second, so the
        // count roughly tracks the seconds waited.
        int retryCount = getInputData().getInt("time_sec", 0);
        SharedPreferences sharedPreferences =
                getApplicationContext().getSharedPreferences(DeepLinkPrefs.prefsName, 0);
        String deeplink = sharedPreferences.getString("deeplink", null);
        if (deeplink != null) {
            // deep link found, send app event and analytics event
            Double timestamp = Double.longBitsToDouble(
                    sharedPreferences.getLong("timestamp", 0));
            Map data = new HashMap();
            data.put("network", "google");
            data.put("api", "deferred_deep_link");
            data.put("deeplink", deeplink);
            data.put("timestamp", timestamp);
            data.put("time_sec", retryCount);
            AppEventLogger.sendAppEvent(
                    getApplicationContext(),
                    5,
                    4,
                    data);

            Bundle firebaseData = new Bundle();
            firebaseData.putString("network", "google");
            firebaseData.putString("deeplink", deeplink);
            FirebaseAnalytics firebaseAnalytics =
                    FirebaseAnalytics.getInstance(getApplicationContext());
            firebaseAnalytics.logEvent("deeplink_first_open", firebaseData);
        }
        else if (retryCount < 600) {
            // retry after 1 second
            Data.Builder dataBuilder = new Data.Builder();
            // Only counts 0 to 599 reschedule; at 600 with no link, nothing is enqueued and the
            // polling ends without any event.
            dataBuilder.putInt("time_sec", retryCount+1);
            OneTimeWorkRequest retryWorkRequest =
                    new OneTimeWorkRequest.Builder(GoogleAdsDeepLinkWorker.class)
                            .setInputData(dataBuilder.build())
                            .setInitialDelay(1, TimeUnit.SECONDS)
                            .build();
            WorkManager.getInstance(getApplicationContext()).enqueue(retryWorkRequest);
        }

        return Result.success();
    }
}
