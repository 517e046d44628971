// Stand-in for the Google Analytics (play-services-analytics) service delegate, which is not
// served. No hits are queued here, so each start finds nothing to dispatch and ends at once.
package analytics;

import android.app.Service;
import android.app.job.JobParameters;
import android.content.Intent;
import android.util.Log;

public class ServiceDelegate {
    private static final String TAG = "AnalyticsService";
    private final ServiceCallbacks callbacks;

    public ServiceDelegate(ServiceCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void onCreate() {
        Log.v(TAG, "Local AnalyticsService is starting up");
    }

    public void onDestroy() {
        Log.v(TAG, "Local AnalyticsService is shutting down");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.v(TAG, "Local AnalyticsService called. startId, action: " + startId + ", " + intent.getAction());
        }
        callbacks.stopSelfById(startId);
        return Service.START_NOT_STICKY;
    }

    public boolean onStartJob(JobParameters jobParameters) {
        Log.v(TAG, "AnalyticsJobService called. job id: " + jobParameters.getJobId());
        // Nothing is queued, so the job has no work left.
        return false;
    }
}
