// Stand-in for the pull-to-refresh library's PullToRefreshBase (not served): the refreshable view its listeners are handed.
package com.handmark.pulltorefresh.library;

import android.view.View;

/**
 * The library makes this an abstract LinearLayout class, but here it is an interface.
 */
public interface PullToRefreshBase<T extends View> {

    /** Ends the refresh that a pull started. */
    void onRefreshComplete();

    interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
