// Stands in for the Android-PullToRefresh library's PullToRefreshListView: a ListView with one
// header row and a footer that loads more when the last row shows (mode PULL_FROM_END).
package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {
    private final LoadMore<ListView> loadMore;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadMore = new LoadMore<ListView>(this, this);
    }

    @Override
    public Mode getMode() {
        return loadMore.mode;
    }

    @Override
    public void setMode(Mode mode) {
        loadMore.mode = mode;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
        loadMore.listener = listener;
    }

    @Override
    public void onRefreshComplete() {
        loadMore.complete();
    }
}
