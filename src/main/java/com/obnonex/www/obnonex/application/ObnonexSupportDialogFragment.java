package com.obnonex.www.obnonex.application;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import com.obnonex.www.obnonex.analytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Base dialog that logs an open event each time it is created.
 */
public abstract class ObnonexSupportDialogFragment extends DialogFragment {

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        trackOpen();
    }

    protected void trackOpen(){

        Map<String, Object> data = new HashMap<>();
        data.put("dialog", this.getClass().getSimpleName());
        // The activity name is added only when e() returns one.
        if (this.e() != null) {
            data.put("activity", this.e().getClass().getSimpleName());
        }
        // No event is logged while l() is null.
        if (this.l() != null) {
            AnalyticsTracker.logEvent(this.l(), 3, 1, data);
        }
    }

}
