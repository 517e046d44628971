/*
 * Runs a user track notification as background work: doWork turns the request's input data into a
 * Bundle and passes it, with the application context, to UserTrackNotification.execute.
 */
package com.obnonex.www.obnonex.notification;

import android.content.Context;
import android.os.Bundle;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class UserTrackNotificationWorker extends Worker {
    public UserTrackNotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        try {
            // Copy the worker's input data into a bundle for the notifier
            Bundle data = new Bundle();
            for (String key : getInputData().getKeyValueMap().keySet()) {
                // getString yields null for any value that is not a String, so such keys reach the
                // bundle as null.
                data.putString(key, getInputData().getString(key));
            }
            UserTrackNotification.execute(getApplicationContext(), data);
            return Result.success();
        }
        catch (Throwable e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("User track notification worker failed");
            // Failure rather than retry, so a throwable ends this work for good.
            return Result.failure();
        }
    }
}
