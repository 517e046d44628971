// Stand-in for the Google Analytics (play-services-analytics) receiver delegate, which is not
// served: a dispatch broadcast starts the local AnalyticsService.
package analytics;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.AnalyticsService;

public class ReceiverDelegate {
    public static final String ACTION_DISPATCH = "com.google.android.gms.analytics.ANALYTICS_DISPATCH";

    public static void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_DISPATCH.equals(intent.getAction())) {
            context.startService(new Intent(context, AnalyticsService.class).setAction(ACTION_DISPATCH));
        }
    }
}
