/*
 * Opens the video ad screen when no ad arrives and checks that the error is shown and that closing
 * it finishes with a result marking the ad as not loaded.
 */
package com.obnonex.www.obnonex.ads;

import static com.obnonex.www.obnonex.util.NetworkClientTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.obnonex.www.obnonex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsActivityTest {

    @Test
    public void noAdShowsTheErrorAndBackReportsTheAdAsOwed() throws Exception {
        VideoAdsActivity activity = Robolectric.setupActivity(VideoAdsActivity.class);
        View error = activity.findViewById(R.id.tv_ad_loading_failed);
        // The error view appears asynchronously, so the test waits on it instead of checking at
        // once.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.pb_ad_loading).getVisibility());

        activity.findViewById(R.id.ad_close).performClick();
        assertTrue(activity.isFinishing());
        // 122 is the result code the activity reports on close after the failed load, alongside
        // the ad_failed_to_load extra.
        assertEquals(122, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("ad_failed_to_load", false));
    }
}
