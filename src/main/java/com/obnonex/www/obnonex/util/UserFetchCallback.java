/*
 * Given to UserTrackApi on a cache miss; when the fetch reports a track id, it calls
 * DeepLinkHandler.loadUserTrack with that id.
 */
package com.obnonex.www.obnonex.util;

import app.track.UserTrackApi;

import android.content.Context;

class UserFetchCallback implements UserTrackApi.UserTrackFetchCallback {
    final Context context;

    UserFetchCallback(Context context)
    {
        this.context = context;
    }

    @Override
    public void onFetched(int trackFetchedId) {
        DeepLinkHandler.loadUserTrack(this.context, trackFetchedId);
    }
}
