/*
 * Pull-to-refresh handler for UserFragment. On each pull it reruns the track-list fetch with the
 * request built at setup, and fetches the user's profile again by the fragment's user id.
 */
package com.obnonex.www.obnonex;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.profile.UserFetcher;

import com.obnonex.www.obnonex.track.FetchUserTrackList;

import org.json.JSONObject;

/**
 * UserFragment's pull-to-refresh: fetches the user's tracks again with the same request, and the
 * profile.
 */
class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final UserFragment fragment;
    /**
     * The same request object is reused on every refresh, so any change made to it carries into
     * later fetches.
     */
    final JSONObject request;
    final SwipeRefreshLayout refreshLayout;
    final View emptyTooltip;
    final View errorTooltip;

    RefreshListener(UserFragment fragment, JSONObject request, SwipeRefreshLayout refreshLayout,
                    View emptyTooltip, View errorTooltip) {
        this.fragment = fragment;
        this.request = request;
        this.refreshLayout = refreshLayout;
        this.emptyTooltip = emptyTooltip;
        this.errorTooltip = errorTooltip;
    }

    @Override
    public void onRefresh() {
        // The refresh layout and both tooltips go to the fetch, with null as its fourth argument.
        FetchUserTrackList.execute(fragment.getContext(), request, refreshLayout, null,
                emptyTooltip, errorTooltip);
        UserFetcher.fetchUser(fragment.getContext(), fragment.userId);
    }
}
