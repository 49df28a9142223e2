// Part of the stand-in for the Android-PullToRefresh library: the header row and the load-more
// footer shared by PullToRefreshListView and PullToRefreshExpandableListView.
package com.handmark.pulltorefresh;

import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

class LoadMore<T extends ListView> implements AbsListView.OnScrollListener {
    private final T list;
    private final PullToRefreshBase<T> owner;
    private final ProgressBar progress;
    PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.DISABLED;
    PullToRefreshBase.OnRefreshListener<T> listener;
    private boolean scrolling, loading;

    LoadMore(T list, PullToRefreshBase<T> owner) {
        this.list = list;
        this.owner = owner;
        // The one header row (item positions start at 1), empty here.
        View header = new View(list.getContext());
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        list.addHeaderView(header, null, false);
        // The footer keeps its row; its spinner shows only while loading.
        FrameLayout footer = new FrameLayout(list.getContext());
        progress = new ProgressBar(list.getContext());
        progress.setVisibility(View.GONE);
        footer.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        list.addFooterView(footer, null, false);
        list.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolling = scrollState != SCROLL_STATE_IDLE;
        check();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        check();
    }

    /** Fires once when the user brings the last row into view, until onRefreshComplete. */
    private void check() {
        if (loading || !scrolling || mode != PullToRefreshBase.Mode.PULL_FROM_END || listener == null
                || list.getLastVisiblePosition() != list.getCount() - 1) return;
        loading = true;
        list.post(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.VISIBLE);
                listener.onRefresh(owner);
            }
        });
    }

    void complete() {
        loading = false;
        progress.setVisibility(View.GONE);
    }
}
