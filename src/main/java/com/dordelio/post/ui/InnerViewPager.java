/*
 * Keeps horizontal swipes inside this pager when it sits in a vertically scrolling parent. Each
 * touch starts by forbidding the parent to intercept, and the ban is lifted only when the gesture
 * turns mostly vertical or ends.
 */
package com.dordelio.post.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在列表头部（以及侧滑菜单、下拉刷新）里的ViewPager：横向滑动时不让外层拦截，
 * 纵向滑动仍交给外层。
 */
public class InnerViewPager extends ViewPager {

    private float downX, downY;

    public InnerViewPager(Context context) {
        super(context);
    }

    public InnerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claim the gesture at once; the request reaches every ancestor and holds until it
                // is lifted.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // If vertical travel exceeds horizontal travel, the parent may intercept again;
                // the ban is not restored later in the same gesture.
                if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
