/*
 * Application subclass that runs app-wide start-up work once per process and hands WorkManager its
 * configuration. onCreate runs its steps in a fixed order. It obtains the database singleton, runs
 * the initializer and analytics setup, and sends a start-up event carrying the findUpiApps result.
 * It then enqueues background work, creates a session, flushes impression events and schedules the
 * player worker. Last, it purges old track data and starts user tracking. The WorkManager steps
 * rely on this class being the Configuration.Provider.
 */
package com.obnonex.www.obnonex.application;

import startup.ApplicationInitializer;

import app.analytics.AppEventLogger;
import app.analytics.UpiAppFinder;
import app.tracking.ImpressionTracker;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.notification.AppEventWorker;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.FirebaseHelper;
import com.obnonex.www.obnonex.util.UserTracking;
import com.obnonex.www.obnonex.util.SessionStore;

import androidx.multidex.MultiDex;

import java.util.Date;

public class ObnonexApplication extends Application implements Configuration.Provider {

    // WorkManager starts on demand from this configuration (the manifest's start-up provider no longer
    // initialises it), so the work scheduled in onCreate finds it ready.
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // super must run first so the base context is attached before MultiDex.install receives this
        // application.
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        new Date().toString();

        ObnonexDatabase.getInstance(getApplicationContext());
        ApplicationInitializer.initialize(this);
        FirebaseHelper.setupAnalytics(getApplicationContext());

        AppEventLogger.sendAppEvent(
            getApplicationContext(),
            4, 1,
            UpiAppFinder.findUpiApps(getApplicationContext())
        );

        AppEventWorker.enqueue(getApplicationContext());
        SessionStore.createSession(getApplicationContext());
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        ImpressionTracker.flushEvents(getApplicationContext());

        MediaPlayerService.schedulePlayerEventsWorker();

        // The cutoff is now minus 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 =
        // 2,592,000,000, which is above Integer.MAX_VALUE (2,147,483,647), so the 30L literal
        // makes the whole product long arithmetic instead of an overflowing int.
        long thirtyDaysAgo = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000);
        ObnonexDatabase.purgeTrackDataAsync(getApplicationContext(), thirtyDaysAgo);

        // Tracking is started only when isUsUser returns true; otherwise UserTracking is never
        // initialised here.
        if (UserTracking.isUsUser()) {
            UserTracking.initialize(getApplicationContext());
        }
    }
}
