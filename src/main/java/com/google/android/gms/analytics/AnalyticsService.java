/*
 * Runs analytics work as a plain started service. Create, start and destroy calls go to a lazily
 * created ServiceDelegate, which can stop the service by start id.
 */
package com.google.android.gms.analytics;

import analytics.ServiceCallbacks;
import analytics.ServiceDelegate;

import android.app.Service;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.IBinder;

public final class AnalyticsService extends Service implements ServiceCallbacks {
    private ServiceDelegate a;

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
        // A plain service has no job to finish, so this callback rejects any call.
        throw new UnsupportedOperationException();
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        // Binding only makes sure the delegate exists; returning null means clients cannot bind to
        // this service.
        c();
        return null;
    }

    @Override // android.app.Service
    public final void onCreate() {
        super.onCreate();
        c().onCreate();
    }

    @Override // android.app.Service
    public final void onDestroy() {
        // The delegate cleans up before the platform's own onDestroy runs.
        c().onDestroy();
        super.onDestroy();
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int i, int i2) {
        return c().onStartCommand(intent, i, i2);
    }
}
