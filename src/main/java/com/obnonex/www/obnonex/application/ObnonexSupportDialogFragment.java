package com.obnonex.www.obnonex.application;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;

import app.analytics.AppEventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Base dialog that logs an open event each time it is created.
 */
public abstract class ObnonexSupportDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackOpen();
    }

    protected void trackOpen(){

        Map<String, Object> data = new HashMap<>();
        data.put("dialog", this.getClass().getSimpleName());
        // The activity name is added only when getActivity() returns one.
        if (this.getActivity() != null) {
            data.put("activity", this.getActivity().getClass().getSimpleName());
        }
        // No event is logged while getContext() is null.
        if (this.getContext() != null) {
            AppEventLogger.sendAppEvent(this.getContext(), 3, 1, data);
        }
    }

}
