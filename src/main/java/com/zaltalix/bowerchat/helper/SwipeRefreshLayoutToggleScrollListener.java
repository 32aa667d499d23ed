/*
 * Turns the given SwipeRefreshLayout on or off after every scroll of the RecyclerView it is added
 * to, so pulling down scrolls the list until its top row shows.
 */
package com.zaltalix.bowerchat.helper;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

/**
 * Lets pull-to-refresh start only while the list is scrolled to its top.
 */
public class SwipeRefreshLayoutToggleScrollListener extends RecyclerView.OnScrollListener {

    private final SwipeRefreshLayout swipeRefreshLayout;

    public SwipeRefreshLayoutToggleScrollListener(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A direction of -1 asks whether the list can still move up. False means the list is at
        // its top, so refresh is enabled there and disabled anywhere lower.
        swipeRefreshLayout.setEnabled(!recyclerView.canScrollVertically(-1));
    }
}
