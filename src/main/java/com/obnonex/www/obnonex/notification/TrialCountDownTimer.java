/*
 * Drives the trial notification for the service. Every second it rebuilds the shared builder with
 * the remaining time and a progress value and reposts it under id 21. It stops the service early
 * once AppPrefs reports the trial active, or when the three hours run out.
 */
package com.obnonex.www.obnonex.notification;

import android.app.NotificationManager;
import android.os.CountDownTimer;

import androidx.core.app.NotificationCompat;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.util.AppPrefs;

// Updates the countdown notification each second and stops the service once the trial is activated
class TrialCountDownTimer extends CountDownTimer {

    final FreeTrialNotificationService service;
    final NotificationCompat.Builder builder;
    final NotificationManager manager;

    TrialCountDownTimer(FreeTrialNotificationService service, long millisInFuture, long countDownInterval, NotificationCompat.Builder builder, NotificationManager manager) {
        super(millisInFuture, countDownInterval);
        this.service = service;
        this.builder = builder;
        this.manager = manager;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (AppPrefs.isFreeTrialActivated(this.service.getApplicationContext())) {
            // stopSelf leads to the service's onDestroy, which cancels this timer and the
            // notification.
            service.stopSelf();
            return;
        }
        long trialDurationMillis = 10800000L;
        // Gives the elapsed share of three hours using long arithmetic: with 9,000,000 ms left,
        // 1,800,000 × 100 / 10,800,000 = 16.
        int progressPercent = (int) ((trialDurationMillis - millisUntilFinished) * 100 / trialDurationMillis);
        String updatedTitle = service.getApplicationContext()
                .getString(R.string.free_trial_countdown_message, service.formatRemaining(millisUntilFinished));
        builder.setContentTitle(updatedTitle).setProgress(100, progressPercent, false);
        manager.notify(21, builder.build());
    }

    @Override
    public void onFinish() {
        manager.cancel(21);
        service.stopSelf();
    }
}
