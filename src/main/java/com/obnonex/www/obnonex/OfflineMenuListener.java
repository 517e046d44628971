/*
 * Builds a one-item popup menu for an offline track row. Choosing the item asks the download
 * singleton to remove that row's download id and file.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import com.obnonex.www.obnonex.downloader.MediaDownloaderSingleton;

import java.io.File;

/**
 * The menu of an offline row: its one item removes the download (file, DownloadManager entry and
 * row); the list reloads through its loader.
 */
class OfflineMenuListener implements View.OnClickListener {
    final OfflineActivity.TrackAdapter adapter;
    final OfflineActivity.TrackAdapter.TrackViewHolder holder;
    final int state;
    final long downloadId;
    final File file;

    OfflineMenuListener(OfflineActivity.TrackAdapter adapter, OfflineActivity.TrackAdapter.TrackViewHolder holder,
                        int state, long downloadId, File file) {
        this.adapter = adapter;
        this.holder = holder;
        this.state = state;
        this.downloadId = downloadId;
        this.file = file;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        // The menu is anchored on the holder's menu button rather than on the clicked view.
        PopupMenu menu = new PopupMenu(context, holder.menuButton);
        menu.getMenu().add(R.string.remove_download);
        menu.setOnMenuItemClickListener(item -> {
            // The singleton is fetched with the application context, while the removal itself is
            // given the view's context.
            MediaDownloaderSingleton.getInstance(context.getApplicationContext())
                    .remove(context, downloadId, file);
            // Returning true marks the menu click as handled.
            return true;
        });
        menu.show();
    }
}
