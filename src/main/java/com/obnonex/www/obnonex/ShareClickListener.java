package com.obnonex.www.obnonex;

import android.view.View;

/**
 * Share button of a playlist page: logs the share of that page's track through its adapter.
 */
class ShareClickListener implements View.OnClickListener {
    final PlaylistPagerFragment.PlaylistPagerAdapter adapter;
    final String title;
    final int trackId;
    final int type;
    final String trackFullName;

    ShareClickListener(PlaylistPagerFragment.PlaylistPagerAdapter adapter, String title, int trackId,
                       int type, String trackFullName) {
        this.adapter = adapter;
        this.title = title;
        this.trackId = trackId;
        this.type = type;
        this.trackFullName = trackFullName;
    }

    @Override
    public void onClick(View view) {
        adapter.logShareEvent(title, trackId, type, trackFullName, view);
    }
}
