/*
 * Starts the real Application, with no config override, and checks that WorkManager, built from
 * the Application's configuration, holds the app's two unique jobs.
 */
package com.obnonex.www.obnonex.application;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.WorkManager;

import com.obnonex.www.obnonex.notification.AppEventWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: WorkManager comes up from the Application's configuration and takes its daily and player work. */
@RunWith(RobolectricTestRunner.class)
public class ObnonexApplicationTest {
    @Test
    public void theStartSchedulesItsWork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms that Robolectric built the app's own Application, whose startup schedules the
        // work.
        assertEquals(ObnonexApplication.class, context.getClass());
        WorkManager work = WorkManager.getInstance(context);
        // Exactly one work entry under each unique name shows each was enqueued once at startup.
        assertEquals(1, work.getWorkInfosForUniqueWork(AppEventWorker.workName).get().size());
        assertEquals(1, work.getWorkInfosForUniqueWork("save_player_events_worker").get().size());
    }
}
