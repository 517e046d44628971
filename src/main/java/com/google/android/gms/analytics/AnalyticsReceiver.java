/*
 * Forwards each received broadcast, with its context, to the static ReceiverDelegate.onReceive.
 */
package com.google.android.gms.analytics;

import analytics.ReceiverDelegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AnalyticsReceiver extends BroadcastReceiver {
    private ReceiverDelegate a;

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // A delegate instance is created on the first broadcast and kept for later ones.
        if (this.a == null) {
            this.a = new ReceiverDelegate();
        }
        ReceiverDelegate.onReceive(context, intent);
    }
}
