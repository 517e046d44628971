/*
 * Given to ChannelTrackApi on a cache miss; when the fetch reports a track id, it calls
 * DeepLinkHandler.playVideo with that id.
 */
package com.obnonex.www.obnonex.util;

import app.track.ChannelTrackApi;

import android.content.Context;

class VideoFetchCallback implements ChannelTrackApi.ChannelFetchCallback {
    final Context context;

    VideoFetchCallback(Context context)
    {
        this.context = context;
    }

    @Override
    public void onFetched(int trackFetchedId) {
        DeepLinkHandler.playVideo(this.context, trackFetchedId);
    }
}
