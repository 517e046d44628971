/*
 * Runs the analytics service work as a platform job service. Lifecycle calls and job starts go to
 * a lazily created ServiceDelegate, which uses the callbacks here to stop the service or finish a
 * job.
 */
package com.google.android.gms.analytics;

import analytics.ServiceCallbacks;
import analytics.ServiceDelegate;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

public final class AnalyticsJobService extends JobService implements ServiceCallbacks {
    private ServiceDelegate a;

    /**
     * Created on first use and reused afterwards, so every callback shares one delegate.
     */
    private final ServiceDelegate c() {
        if (this.a == null) {
            this.a = new ServiceDelegate(this);
        }
        return this.a;
    }

    @Override // analytics.ServiceCallbacks
    public final boolean stopSelfById(int i) {
        return stopSelfResult(i);
    }

    @Override // analytics.ServiceCallbacks
    public final void finishJob(JobParameters jobParameters, boolean z) {
        // The reschedule flag z is ignored, so the job is reported finished without asking for a
        // retry.
        jobFinished(jobParameters, false);
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        c().onCreate();
    }

    @Override // android.app.Service
    public final void onDestroy() {
        c().onDestroy();
        super.onDestroy();
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int i, int i2) {
        return c().onStartCommand(intent, i, i2);
    }

    @Override // android.app.job.JobService
    public final boolean onStartJob(JobParameters jobParameters) {
        return c().onStartJob(jobParameters);
    }

    @Override // android.app.job.JobService
    public final boolean onStopJob(JobParameters jobParameters) {
        // Returning false tells the platform not to reschedule a job that it stops early.
        return false;
    }
}
