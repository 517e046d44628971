package com.obnonex.www.obnonex;

import android.widget.TabWidget;

import event.bus.core.EventListener;

/**
 * Follows the recorder's state: while a recording runs or is paused (1, 2) only the record tab can
 * be chosen, so the library and drafts tabs are switched off until it is saved or discarded.
 */
class MediaCreateStateListener extends EventListener<Integer> {
    private final MediaCreateActivity activity;

    MediaCreateStateListener(MediaCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Integer state) {
        boolean recording = state == 1 || state == 2;
        TabWidget tabs = activity.tabHost.getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getChildTabViewAt(i).setEnabled(!recording || i == 1);
        }
    }
}
