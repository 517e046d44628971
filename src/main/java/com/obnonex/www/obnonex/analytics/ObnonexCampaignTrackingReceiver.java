/*
 * Runs the base campaign receiver, then parses the intent's "referrer" extra, a string such as
 * "a=1&b=2", into a key/value map and sends it as an app event.
 */
package com.obnonex.www.obnonex.analytics;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.util.HashMap;
import java.util.Map;

public class ObnonexCampaignTrackingReceiver extends CampaignTrackingReceiver {

    private final String referrerKey = "referrer";
    private final String pairSeparator = "&";
    private final String keyValueSeparator = "=";

    @Override
    public void onReceive(Context context, Intent intent) {

        super.onReceive(context, intent);

        if (intent == null) return;

        String referrer = intent.getStringExtra(referrerKey);
        if (referrer == null) return;
        Map<String, Object> referrerMap = new HashMap<>();
        String[] keyValuePairs = referrer.split(pairSeparator);

        for (String keyValue : keyValuePairs) {
            String[] parts = keyValue.split(keyValueSeparator);
            // Pairs without a value are skipped, and for "k=v=w" only "v" is kept.
            if (parts.length > 1) {
                referrerMap.put(parts[0], parts[1]);
            }
        }
        app.analytics.AppEventLogger.sendAppEvent(context, 4, 3, referrerMap);
    }
}
