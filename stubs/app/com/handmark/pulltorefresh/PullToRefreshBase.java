// Stands in for the Android-PullToRefresh library (com.handmark.pulltorefresh), which no registry
// serves: the modes and listeners this app uses, as a type both list views below implement.
package com.handmark.pulltorefresh;

import android.view.View;

public interface PullToRefreshBase<T extends View> {

    enum Mode { DISABLED, PULL_FROM_END }

    interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Loading more when the list's end shows (the app's own listener kind). */
    abstract class OnLoadMoreListener<V extends View> implements OnRefreshListener<V> {
        @Override
        public void onRefresh(PullToRefreshBase<V> refreshView) {
            onPullUpToRefresh(refreshView);
        }

        public abstract void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    Mode getMode();

    void setMode(Mode mode);

    void setOnRefreshListener(OnRefreshListener<T> listener);

    void onRefreshComplete();
}
