/*
 * Reports to PullToRefreshLayout when the list is at an edge. Pulling down is allowed only when
 * the first row is fully shown at the top; pulling up only when the last row's bottom is inside
 * the view and up-pulls are enabled. An empty list counts as being at both edges.
 */
package com.dordelio.post.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * PullToRefreshLayout里的ListView：到顶可下拉，到底且允许时可上拉
 */
public class PullableListView extends ListView implements Pullable {

    /**
     * Enabled by default.
     */
    private boolean canPullUp = true;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * false时关闭上拉加载
     */
    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        // There are no rows to scroll, so pulling works on an empty list.
        if (getCount() == 0) {
            return true;
        }
        // 第一项完全露出
        return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (!canPullUp) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        // 最后一项完全露出
        int last = getLastVisiblePosition();
        // getChildAt takes an index among the visible rows; e.g. first visible 10 and last 14 of
        // 15 rows gives child 4.
        return last == getCount() - 1 && getChildAt(last - getFirstVisiblePosition()) != null
                && getChildAt(last - getFirstVisiblePosition()).getBottom() <= getMeasuredHeight();
    }
}
