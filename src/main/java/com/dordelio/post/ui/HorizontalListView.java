/*
 * A horizontally scrolling AdapterView that builds one child per adapter item and keeps them all
 * attached. It scrolls by sliding the children rather than by scrolling the view: mScrollX is the
 * content offset, onLayout positions children from it and clamps it to mMaxScrollX, and scrollToX
 * moves existing children by the difference. GestureDetector callbacks handle drags, flings
 * through the Scroller (advanced in computeScroll) and taps. The data observer and setAdapter set
 * mDataChanged so that the next onMeasure rebuilds the children.
 */
package com.dordelio.post.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：适配器的每一项从左到右排成一行，可左右拖动、快速滑动，点击项回调OnItemClickListener。
 * 项数不多（发现页的分类菜单），所以每项都建View，不做复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mScrollX;       // 内容向左滚过的距离
    /**
     * Total content width minus the view width, never below 0, recomputed on every layout. It
     * starts at 0, so gestures cannot scroll until a layout has run.
     */
    private int mMaxScrollX;
    /**
     * Starts true so that the first measure builds the children.
     */
    private boolean mDataChanged = true;
    private final Scroller mScroller;
    private final GestureDetector mGesture;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // onChanged keeps the scroll position, which onLayout clamps if the content got
            // shorter. onInvalidated also resets it to the start.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            mScrollX = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling, so the content stays under the finger.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous finger x minus the current one, so dragging left gives
                // a positive distance, raises mScrollX and reveals items on the right.
                scrollToX(mScrollX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because the offset moves opposite to the finger. The fling
                // is bounded to 0..mMaxScrollX and its frames are applied in computeScroll.
                mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxScrollX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Rect rect = new Rect();
                // Hit rects are in this view's coordinates and already include the scroll offset.
                // Because every item has a child, child index i equals adapter position i.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's observer is removed, so later changes to that adapter no longer
        // trigger rebuilds here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mDataChanged = true;
        mScrollX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Selection is not supported; these two methods only satisfy AdapterView's abstract API.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void rebuildChildren() {
        // The in-layout variants add and remove children without requesting another layout from
        // inside onMeasure, and the true passed to addViewInLayout does the same for each added
        // child.
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // No convertView is passed, so the adapter creates a fresh view for every item on each
            // rebuild.
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        mDataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            rebuildChildren();
        }
        // An exact height is passed to the children minus padding. Otherwise the children choose
        // their own height and the tallest sets the row height.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // Only a fixed pixel width is enforced. MATCH_PARENT and WRAP_CONTENT both measure
            // unconstrained, so children take their natural width.
            int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // Width follows the parent's spec rather than the content, whose width only sets the
        // scroll range.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int total = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        total += getPaddingRight();
        // Padding of 10 + 10, five items 200 wide and a view 600 wide give a total of 1020 and a
        // maximum scroll of 420.
        mMaxScrollX = Math.max(0, total - (r - l));
        mScrollX = Math.max(0, Math.min(mScrollX, mMaxScrollX));
        // Children start to the left of the padding by the scroll offset, so content scrolled off
        // the left edge keeps negative coordinates.
        int left = getPaddingLeft() - mScrollX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    private void scrollToX(int x) {
        x = Math.max(0, Math.min(x, mMaxScrollX));
        // dx is positive when scrolling back toward the start: going from 100 to 60 shifts every
        // child 40 pixels right.
        int dx = mScrollX - x;
        if (dx != 0) {
            mScrollX = x;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).offsetLeftAndRight(dx);
            }
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its current x and schedules another frame;
        // the loop stops once the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollToX(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    private float downX, downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 横向拖动由本控件处理，不让外层（列表、侧滑菜单）拦截；纵向拖动交还外层。
        // 点击由GestureDetector找到所点的项，子View不单独响应触摸。
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once vertical movement exceeds horizontal movement, the parent is allowed to
                // take over the gesture.
                if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming here unless a parent intercepts it.
        mGesture.onTouchEvent(ev);
        return true;
    }
}
