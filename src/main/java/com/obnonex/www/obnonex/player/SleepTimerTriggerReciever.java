/*
 * Runs when the sleep timer's broadcast arrives. It removes the saved sleep timer entry from the
 * user preferences, then sends the pause action to MediaPlayerService.
 */
package com.obnonex.www.obnonex.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obnonex.www.obnonex.SleepTimerFragment;

public class SleepTimerTriggerReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final Intent playerIntent = new Intent(context, MediaPlayerService.class);
        playerIntent.setAction("com.obnonex.www.obnonex.pause");

        final SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(SleepTimerFragment.SLEEP_TIMER_KEY);
        // The preference is cleared before the service start, so the timer entry is gone even if
        // the pause fails.
        editor.apply();

        // startService can throw, for example when the app may not start services from the
        // background. The error is sent to Crashlytics rather than crashing the receiver.
        try {
            context.startService(playerIntent);
        } catch (Exception err) {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("SleepTimer Unable to pause: " + err));
        }
    }
}
