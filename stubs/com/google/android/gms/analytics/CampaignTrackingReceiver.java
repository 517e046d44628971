// Stand-in for Google Analytics' (play-services-analytics, not served) install-referrer receiver:
// no hits are queued, so the campaign data goes nowhere here.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
