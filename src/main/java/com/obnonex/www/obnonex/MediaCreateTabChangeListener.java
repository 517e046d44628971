package com.obnonex.www.obnonex;

import android.widget.TabHost;

import app.analytics.AppEventLogger;

/**
 * Reports each tab the user opens on the recorder screen (library_tag, record_tag, draft_tag).
 */
class MediaCreateTabChangeListener implements TabHost.OnTabChangeListener {
    private final MediaCreateActivity activity;

    MediaCreateTabChangeListener(MediaCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(String tabId) {
        AppEventLogger.sendButtonEvent(activity.getBaseContext(), tabId);
    }
}
