// Stand-in for the pull-to-refresh library's PullToRefreshListView (not served): a ListView that a pull past either end refreshes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Row 0 of the list is the pull indicator, so data rows start at position 1. A pull down from the
 * top refreshes through either listener; a pull up from the bottom loads more through
 * OnRefreshListener2 only. Pulls are ignored until onRefreshComplete ends the refresh.
 */
public class PullToRefreshListView extends ListView implements PullToRefreshBase<ListView> {

    private static final int PULL_DP = 60;

    private final TextView indicator;
    private OnRefreshListener<ListView> onRefreshListener;
    private OnRefreshListener2<ListView> onRefreshListener2;
    private boolean refreshing;
    private float downY;
    private boolean downAtTop;
    private boolean downAtBottom;

    /**
     * The library's view wraps its ListView and hands it out through getRefreshableView, but this
     * stub is the ListView itself.
     */
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        indicator.setPadding(0, padding, 0, padding);
        indicator.setText("正在刷新…");
        indicator.setVisibility(GONE);
        // The indicator sits in a frame, so that hiding it leaves the header row no height.
        FrameLayout header = new FrameLayout(context);
        header.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener<ListView> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<ListView> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    @Override
    public void onRefreshComplete() {
        refreshing = false;
        indicator.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            downAtTop = atTop();
            downAtBottom = atBottom();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing) {
            float pull = PULL_DP * getResources().getDisplayMetrics().density;
            float dy = ev.getY() - downY;
            if (dy > pull && downAtTop && atTop()) {
                pulled(true);
            } else if (-dy > pull && downAtBottom && atBottom()) {
                pulled(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void pulled(boolean fromStart) {
        if (onRefreshListener2 != null) {
            startRefresh(fromStart);
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        } else if (onRefreshListener != null && fromStart) {
            startRefresh(true);
            onRefreshListener.onRefresh(this);
        }
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        indicator.setVisibility(fromStart ? VISIBLE : GONE);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atBottom() {
        return getLastVisiblePosition() == getCount() - 1
                && (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }
}
