package com.obnonex.www.obnonex;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * UserFragment's track list: pull-to-refresh is offered only while the list is scrolled to its top.
 */
class ScrollRefreshListener extends RecyclerView.OnScrollListener {
    final UserFragment fragment;
    final SwipeRefreshLayout refreshLayout;

    ScrollRefreshListener(UserFragment fragment, SwipeRefreshLayout refreshLayout) {
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        refreshLayout.setEnabled(!recyclerView.canScrollVertically(-1));
    }
}
