// Stands in for the Android-PullToRefresh library's PullToRefreshExpandableListView: an
// ExpandableListView with one header row and a footer that loads more when the last row shows
// (mode PULL_FROM_END).
package com.handmark.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends ExpandableListView implements PullToRefreshBase<ExpandableListView> {
    private final LoadMore<ExpandableListView> loadMore;

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadMore = new LoadMore<ExpandableListView>(this, this);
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
    public void setOnRefreshListener(OnRefreshListener<ExpandableListView> listener) {
        loadMore.listener = listener;
    }

    @Override
    public void onRefreshComplete() {
        loadMore.complete();
    }
}
