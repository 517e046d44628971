/*
 * Defers logging of a notification event. enqueue packs the type, event, a capture timestamp and
 * the Bundle's string values into WorkManager input data. It schedules a one-time job that waits
 * for a connected network and a battery that is not low, after a random delay. doWork later reads
 * the same keys back and passes them to NotificationEventReporter.logEvent.
 */
package com.obnonex.www.obnonex.notification;

import android.content.Context;
import android.os.Bundle;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import notifications.NotificationEventReporter;

public class NotificationLoggerWorker extends Worker {

    public static String notificationTypeKey = "notification_type";
    public static String eventKey = "event";
    public static String timestampKey = "timestamp";
    /**
     * A type or event equal to -1 makes doWork skip logging, so -1 cannot serve as a real value.
     */
    public static int noType = -1;
    public static int noEvent = -1;
    public static int maxDelaySeconds = 3600; // 1 hour

    /**
     * Helper method for enqueueing a worker that logs notification data.
     *
     * @param context Context
     * @param type    Notification type integer
     * @param event   Notification event integer
     * @param data    Additional data for logging
     */
    public static void enqueue(
            Context context, int type, int event, Bundle data) {
        Data.Builder builder = new Data.Builder();
        if (data != null) {
            for (String key : data.keySet()) {
                // Every Bundle value is read as a string; a value of another type yields null from
                // Bundle.getString.
                builder.putString(key, data.getString(key));
            }
        }
        // Written after the Bundle entries, so a Bundle key with one of these names is overwritten
        // here.
        builder.putInt(notificationTypeKey, type);
        builder.putInt(eventKey, event);
        // The time is captured now, so the logged time is the event's time, not the delayed run
        // time.
        builder.putLong(timestampKey, System.currentTimeMillis());

        Constraints.Builder constraintsBuilder =
                new Constraints.Builder();
        constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        constraintsBuilder.setRequiresBatteryNotLow(true);
        Constraints constraints = constraintsBuilder.build();

        // The delay is truncated to whole seconds, so it ranges from 0 to 3599; for example,
        // Math.random() of 0.5 gives 1800 seconds.
        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(NotificationLoggerWorker.class)
                        .setInputData(builder.build())
                        .setConstraints(constraints)
                        .setInitialDelay((long) (Math.random() * maxDelaySeconds), TimeUnit.SECONDS)
                        .build();

        WorkManager.getInstance(context).enqueue(workRequest);
    }

    public NotificationLoggerWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        Bundle data = new Bundle();
        int type = getInputData().getInt(notificationTypeKey, noType);
        int event = getInputData().getInt(eventKey, noEvent);
        // If the timestamp key is absent, the time the job runs is used instead.
        long timestamp =
                getInputData().getLong(timestampKey, System.currentTimeMillis());
        // Returning success rather than failure keeps WorkManager from rerunning a request that
        // has no type or event.
        if (type == noType || event == noEvent) {
            return Result.success();
        }
        for (String key : getInputData().getKeyValueMap().keySet()) {
            if (!notificationTypeKey.equals(key)
                    && !eventKey.equals(key)) {
                data.putString(key, getInputData().getString(key));
            }
        }
        NotificationEventReporter.logEvent(getApplicationContext(),
                type, event, data, timestamp);

        return Result.success();
    }
}
