// Stand-in for the Google Analytics (play-services-analytics) service callbacks, which are not
// served: what AnalyticsService and AnalyticsJobService hand their delegate.
package analytics;

import android.app.job.JobParameters;

public interface ServiceCallbacks {
    boolean stopSelfById(int startId);

    void finishJob(JobParameters jobParameters, boolean needsReschedule);
}
