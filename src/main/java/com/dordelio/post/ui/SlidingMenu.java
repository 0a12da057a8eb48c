/*
 * A horizontal scroller that holds the menu and the content side by side. Scroll offset 0 shows
 * the menu, and offset mMenuWidth shows only the content. Widths are fixed on the first measure
 * that has a real width, and layout restores the stored open state. Releasing a drag snaps to
 * whichever side is nearer, and isOpen tracks the state for toggle and IsOpen.
 */
package com.dordelio.post.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 首页侧滑菜单。布局里是一个横向LinearLayout，第一个子View是菜单，第二个是首页内容；
 * 菜单宽度为屏宽减去右侧留白，内容为屏宽。关闭时滚到菜单宽度处只露出内容。
 */
public class SlidingMenu extends HorizontalScrollView {

    /**
     * The scroll range of the menu, which is also the scroll offset of the closed state.
     */
    private int mMenuWidth;
    private final int mMenuRightPadding;
    /**
     * Set once the widths have been assigned from a non-zero measured width.
     */
    private boolean once;
    private boolean isOpen;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 菜单打开时右侧露出的首页宽度
        mMenuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                context.getResources().getDisplayMetrics());
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!once) {
            int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
            LinearLayout wrapper = (LinearLayout) getChildAt(0);
            View menu = wrapper.getChildAt(0);
            View content = wrapper.getChildAt(1);
            // For a 1080 px width and 240 px of padding, the menu gets 840 px and the closed
            // offset is 840.
            mMenuWidth = screenWidth - mMenuRightPadding;
            menu.getLayoutParams().width = mMenuWidth;
            content.getLayoutParams().width = screenWidth;
            // A zero width leaves the flag false, so the next measure tries again.
            once = screenWidth > 0;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // 根据开关状态摆放，初始为关闭
            scrollTo(isOpen ? 0 : mMenuWidth, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            super.onTouchEvent(ev);
            // 松手时拉出超过一半则打开，否则关闭
            if (getScrollX() >= mMenuWidth / 2) {
                closeMenu();
            } else {
                openMenu();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void openMenu() {
        smoothScrollTo(0, 0);
        isOpen = true;
    }

    public void closeMenu() {
        smoothScrollTo(mMenuWidth, 0);
        isOpen = false;
    }

    /**
     * 立即回到首页（不带动画）
     */
    public void torecovery() {
        scrollTo(mMenuWidth, 0);
        isOpen = false;
    }

    public void toggle() {
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    public boolean IsOpen() {
        return isOpen;
    }
}
