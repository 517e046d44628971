/*
 * Runs as a foreground service that shows a three-hour free-trial countdown notification under id
 * 21. onStartCommand first calls startForeground with a plain notification from buildNotification.
 * showTrialNotification then posts a richer notification under the same id, replacing it, and a
 * second later starts TrialCountDownTimer, which rewrites the title and progress every second
 * through the same builder. A banner image loads on a background thread and is attached to that
 * shared builder on the main thread. Dismissing the notification broadcasts to
 * NotificationActionReceiver, which stops the service; onDestroy then cancels the timer and the
 * notification.
 */
package com.obnonex.www.obnonex.notification;

import notifications.NotificationChannels;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.obnonex.www.obnonex.MainActivity;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.fcm.FCMNotificationService;
import com.obnonex.www.obnonex.util.AppUtils;

import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FreeTrialNotificationService extends Service {

    private final int notificationId = 21;
    /**
     * 60 × 60 × 3 × 1000 = 10,800,000 ms, which is three hours. TrialCountDownTimer repeats this
     * value as a literal for its progress calculation.
     */
    private final int trialDurationMillis = 60 * 60 * 3 * 1000;
    /**
     * Set only when the delayed start runs, so it can still be null in onDestroy if the service
     * stops within the first second.
     */
    private CountDownTimer countDownTimer;

    public FreeTrialNotificationService() {
    }

    private PendingIntent createDismissIntent(Context context) {
        Intent dismissIntent = new Intent("com.obnonex.www.obnonex.free-trial-notification.dismiss", null, context, NotificationActionReceiver.class);
        return PendingIntent.getBroadcast(context, 0, dismissIntent, AppUtils.addImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private Notification buildNotification() {
        String title = getApplicationContext().getString(R.string.free_trial_countdown_message,
                formatRemaining(trialDurationMillis));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_menu_obnonex_24px);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotificationChannels.getChannel(getApplicationContext()).getId());
        }

        return builder.build();
    }

    final String formatRemaining(long remaining) {
        // Splits milliseconds into h:mm:ss and drops the hours field under one hour. For 3,725,000
        // this gives 1 hour, a remainder of 125,000, 2 minutes and 5 seconds, so "1:02:05". For
        // 65,000 it gives "1:05", and for the full 10,800,000 it gives "3:00:00".
        long hours = remaining / (1000 * 60 * 60);
        long minutesRemaining = remaining - hours * 1000 * 60 * 60;
        long minutes = minutesRemaining / (1000 * 60);
        long seconds = (minutesRemaining / 1000) % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
        }
    }

    private void loadImageInto(String url, NotificationCompat.Builder builder,
                               NotificationCompat.BigPictureStyle bigPictureStyle) {
        Bitmap bmp = null;
        try {
            // Glide's submit().get() blocks, which is why this runs on the executor thread rather
            // than the main thread.
            bmp = Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .submit(480, 144)
                    .get();
        } catch (ExecutionException | InterruptedException e) {
            Log.e(FCMNotificationService.class.getName(), e.toString());
        }

        final Bitmap loaded = bmp;
        // The builder changes are posted to the main looper, where the timer ticks also run, so
        // they never overlap with a build. A failed load posts null, and the notification has no
        // picture.
        new Handler(Looper.getMainLooper()).post(() -> {
            builder.setLargeIcon(loaded);
            bigPictureStyle.bigPicture(loaded);
            builder.setStyle(bigPictureStyle);
        });
    }

    private void startCountDown(final NotificationCompat.Builder builder, final NotificationManager manager) {
        countDownTimer = new TrialCountDownTimer(this, trialDurationMillis, 1000,
        builder, manager);
        countDownTimer.start();
    }

    public void showTrialNotification() {
        final NotificationManager manager = (NotificationManager) getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        String title = getApplicationContext().getString(R.string.free_trial_countdown_message,
                formatRemaining(trialDurationMillis));
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent showContentPendingIntent = TaskStackBuilder.create(getApplicationContext())
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentTitle(title)
                .setSmallIcon(R.drawable.ic_menu_obnonex_24px)
                .setContentIntent(showContentPendingIntent)
                .setDeleteIntent(createDismissIntent(this))
                .setColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.colorPrimaryDark))
                .setProgress(100, 0, false)
                .setTimeoutAfter(trialDurationMillis)
                .setAutoCancel(true);

        final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                .bigLargeIcon((android.graphics.Bitmap) null);
        final String url = "https://cdn.audioapp.example/notification/" +
                "free_trial_notification_6.jpeg";

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> loadImageInto(url, builder, bigPictureStyle));
        // shutdown lets the queued load finish and then ends the thread.
        executor.shutdown();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(NotificationChannels.getChannel(getApplicationContext()).getId());
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        // The notify below runs at once, so the picture appears only in updates built after the
        // posted image change has run.
        handler.postDelayed(() -> startCountDown(builder, manager), 1000);
        manager.notify(notificationId, builder.build());
    }

    @Override
    public void onDestroy() {
        NotificationManager manager = (NotificationManager) getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Removes the countdown notification even if the timer has not finished.
        manager.cancel(notificationId);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startForeground(notificationId, buildNotification());
        showTrialNotification();
        // The system does not restart the service if its process is killed.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
