/*
 * Dialog button handler that deletes one track's stored download through
 * DownloadConfig.deleteDownload, keyed by the track id and the fragment's context, then dismisses
 * the dialog.
 */
package com.obnonex.www.obnonex;

import app.track.FeedItem;

import android.content.DialogInterface;

import com.obnonex.www.obnonex.downloader.DownloadConfig;

class DeleteDownloadClickListener implements DialogInterface.OnClickListener {
    final FeedItem item;
    final ChannelFragment fragment;

    DeleteDownloadClickListener(ChannelFragment fragment, FeedItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    /**
     * Uses the item captured when the dialog was built; the button index is not consulted.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        DownloadConfig.deleteDownload(
                item.getTrack().getTrackId(),
                fragment.getContext());
        dialogInterface.dismiss();
    }
}
