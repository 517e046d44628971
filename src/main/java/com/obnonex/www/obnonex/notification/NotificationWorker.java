/*
 * Shows a push notification from WorkManager input. Every input key is copied into a Bundle as a
 * string, the notification_type value picks a builder, and any exception becomes a failed result
 * logged to Crashlytics.
 */
package com.obnonex.www.obnonex.notification;

import notifications.LatestTrackNotification;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Set;

public class NotificationWorker extends Worker {

    public NotificationWorker(Context context,
                              WorkerParameters parameters) {
        super(context, parameters);
    }

    @NonNull
    @Override
    public Result doWork() {
            try {
            Bundle data = new Bundle();
            Set<String> doKeys = getInputData().getKeyValueMap().keySet();
            for (String key: doKeys) {
                // Data.getString yields null for values that are not strings, so only string
                // inputs survive the copy.
                data.putString(key, getInputData().getString(key));
            }
            // A missing type makes parseInt throw, and the catch turns that into failure. Types
            // other than 1, 2 and 5 fall through and still succeed without showing anything.
            int type = Integer.parseInt(data.getString("notification_type"));
            switch (type) {
                case 1:
                    ChannelNotification.execute(getApplicationContext(), data);
                    break;
                case 2:
                    ChannelTrackNotification.execute(getApplicationContext(), data);
                    break;
                case 5:
                    LatestTrackNotification.showNotification(getApplicationContext(), data);
                    break;
            }
            return Result.success();
        } catch (Throwable throwable) {
            FirebaseCrashlytics.getInstance().log("Notification worker failed");
            return Result.failure();
        }
    }
}
