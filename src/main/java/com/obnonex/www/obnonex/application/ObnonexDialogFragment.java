/*
 * Abstract base for dialog fragments that sends an app event naming the dialog class and its host
 * activity each time the fragment's onCreate runs.
 */
package com.obnonex.www.obnonex.application;

import android.app.DialogFragment;
import android.os.Bundle;

import app.analytics.AppEventLogger;

import java.util.HashMap;
import java.util.Map;

public abstract class ObnonexDialogFragment extends DialogFragment {
    protected void reportOpened() {
        Map<String, String> eventData = new HashMap<>();
        eventData.put("dialog", getClass().getSimpleName());
        // With no activity attached nothing is sent, because the activity serves both as the
        // logging context and as the source of its name.
        if (getActivity() != null) {
            eventData.put("activity", getActivity().getClass().getSimpleName());
            AppEventLogger.sendAppEvent(getActivity(), 3, 1, eventData);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportOpened();
    }
}
