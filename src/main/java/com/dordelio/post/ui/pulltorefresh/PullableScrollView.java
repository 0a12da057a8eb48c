/*
 * Lets the layout pull down only when the view is scrolled to the very top, and never pull up.
 * Every scroll change is forwarded to an optional ScrollViewListener with the new and old offsets.
 */
package com.dordelio.post.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * PullToRefreshLayout里的ScrollView：到顶可下拉。翻页由页面自己通过ScrollViewListener判断，
 * 所以不做上拉加载。
 */
public class PullableScrollView extends ScrollView implements Pullable {

    private ScrollViewListener scrollViewListener;

    public PullableScrollView(Context context) {
        super(context);
    }

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface ScrollViewListener {
        void onScrollChanged(PullableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // super runs first; without a listener the change is simply not forwarded.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean canPullDown() {
        // A scroll offset of 0 means the top of the content is shown.
        return getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        // Always false, so the layout never enters its upward-pull branch with this child.
        return false;
    }
}
