/*
 * Stacks a header above and a footer below the single content child, and slides all three by the
 * current pull distance. dispatchTouchEvent turns finger movement into pullDownY or pullUpY at
 * half speed, but only when the Pullable child reports that it is at that edge. Moves switch the
 * state between INIT and the two release states. Releasing past the header or footer height enters
 * REFRESHING or LOADING, animates to hold that view open and calls the listener. The caller must
 * then call refreshFinish or loadmoreFinish, which shows the result, waits, and animates back to
 * INIT; onLayout reads the pull distances, so each change only needs requestLayout.
 */
package com.dordelio.post.ui.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordelio.post.R;

/**
 * 下拉刷新、上拉加载更多的布局。布局文件里只放一个实现了Pullable的子View（PullableListView、
 * PullableScrollView），头部(refresh_head)和底部(load_more)由本控件自己加上。
 * 下拉过头部高度松手回调onRefresh，上拉过底部高度松手回调onLoadMore；
 * 结束时调用refreshFinish / loadmoreFinish，0为成功，其它为失败。
 */
public class PullToRefreshLayout extends ViewGroup {

    private static final int INIT = 0;              // 初始状态
    private static final int RELEASE_TO_REFRESH = 1; // 释放刷新
    private static final int REFRESHING = 2;        // 正在刷新
    private static final int RELEASE_TO_LOAD = 3;   // 释放加载
    private static final int LOADING = 4;           // 正在加载
    private static final int DONE = 5;              // 操作完毕

    private static final int SUCCEED = 0;

    /**
     * Only INIT and the two release states let moves pull; REFRESHING, LOADING and DONE freeze the
     * distances until finish and moveBack run.
     */
    private int state = INIT;
    private OnRefreshListener mListener;

    private View refreshView;   // 下拉头
    private View pullableView;  // 内容
    private View loadmoreView;  // 上拉头
    private TextView refreshStateTv, loadStateTv;
    private View refreshingBar, loadingBar;

    /**
     * Touch handling never starts an upward pull while pullDownY is positive, nor a downward one
     * while pullUpY is negative, so onLayout can add them into one signed offset.
     */
    private float pullDownY = 0; // 下拉的距离，>= 0
    private float pullUpY = 0;   // 上拉的距离，<= 0
    private float lastY;
    /**
     * True once a move in the current gesture has been taken as a pull; reset on each ACTION_DOWN.
     */
    private boolean pulling;
    /**
     * Only one return animation runs at a time, because moveBack cancels the previous one before
     * starting.
     */
    private ValueAnimator backAnimator;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the header is added at index 0, so this is the child from the layout file;
        // the cast in dispatchTouchEvent needs it to implement Pullable.
        pullableView = getChildAt(0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        refreshView = inflater.inflate(R.layout.refresh_head, this, false);
        loadmoreView = inflater.inflate(R.layout.load_more, this, false);
        addView(refreshView, 0);
        addView(loadmoreView);
        refreshStateTv = (TextView) refreshView.findViewById(R.id.refresh_state_tv);
        refreshingBar = refreshView.findViewById(R.id.refreshing_bar);
        loadStateTv = (TextView) loadmoreView.findViewById(R.id.loadmore_state_tv);
        loadingBar = loadmoreView.findViewById(R.id.loading_bar);
        // Runs after the lookups because changeState writes to all four views.
        changeState(INIT);
    }

    /**
     * 刷新结束，0成功，其它失败；结果显示片刻后头部收回
     */
    public void refreshFinish(int refreshResult) {
        refreshingBar.setVisibility(View.GONE);
        refreshStateTv.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
        finish();
    }

    /**
     * 加载结束，0成功，其它失败；结果显示片刻后底部收回
     */
    public void loadmoreFinish(int refreshResult) {
        loadingBar.setVisibility(View.GONE);
        loadStateTv.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
        finish();
    }

    /**
     * DONE blocks new pulls and makes a release do nothing. When the header or footer is still
     * out, the result text stays for 800 ms; then moveBack to zero ends in INIT, since DONE is
     * neither REFRESHING nor LOADING.
     */
    private void finish() {
        state = DONE;
        if (pullDownY > 0 || pullUpY < 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveBack(0, 0);
                }
            }, 800);
        } else {
            changeState(INIT);
        }
    }

    private void changeState(int to) {
        state = to;
        // DONE has no case, so the result text set by refreshFinish or loadmoreFinish stays until
        // INIT resets both sides.
        switch (state) {
            case INIT:
                refreshingBar.setVisibility(View.GONE);
                refreshStateTv.setText("下拉刷新");
                loadingBar.setVisibility(View.GONE);
                loadStateTv.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                refreshStateTv.setText("释放立即刷新");
                break;
            case REFRESHING:
                refreshingBar.setVisibility(View.VISIBLE);
                refreshStateTv.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                loadStateTv.setText("释放立即加载");
                break;
            case LOADING:
                loadingBar.setVisibility(View.VISIBLE);
                loadStateTv.setText("正在加载...");
                break;
        }
    }

    /**
     * 头部/底部以动画回到目标距离，回到0时恢复初始状态
     */
    private void moveBack(final float downTo, final float upTo) {
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        // Start values are captured so that each frame interpolates linearly; e.g. from pullDownY
        // 300 to a target of 120, f = 0.5 gives 210.
        final float fromDown = pullDownY;
        final float fromUp = pullUpY;
        backAnimator = ValueAnimator.ofFloat(0f, 1f);
        backAnimator.setDuration(200);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                pullDownY = fromDown + (downTo - fromDown) * f;
                pullUpY = fromUp + (upTo - fromUp) * f;
                requestLayout();
                // Only a full return to zero outside an active refresh or load resets the texts,
                // so the animation that opens the header for REFRESHING keeps its refreshing text.
                if (f >= 1f && downTo == 0 && upTo == 0 && state != REFRESHING && state != LOADING) {
                    changeState(INIT);
                }
            }
        });
        backAnimator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                // Only in INIT; during REFRESHING or DONE the running animation is left alone.
                if (backAnimator != null && state == INIT) {
                    // 收回途中再次按下，由手指接管
                    backAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Moves always track pointer index 0, and lastY is re-read from it whenever a
                // finger is added or lifted.
                lastY = ev.getY(0);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY(0) - lastY;
                lastY = ev.getY(0);
                if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
                    Pullable pullable = (Pullable) pullableView;
                    // 拉动阻力：手指移动的一半
                    if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && pullable.canPullDown())) {
                        pullDownY = Math.max(0, pullDownY + dy / 2);
                        pulling = true;
                        // The header's measured height is the threshold, and moving back below it
                        // returns to INIT.
                        changeState(pullDownY >= refreshView.getMeasuredHeight() ? RELEASE_TO_REFRESH : INIT);
                    } else if (pullUpY < 0 || (dy < 0 && pullable.canPullUp())) {
                        pullUpY = Math.min(0, pullUpY + dy / 2);
                        pulling = true;
                        changeState(-pullUpY >= loadmoreView.getMeasuredHeight() ? RELEASE_TO_LOAD : INIT);
                    }
                }
                if (pulling) {
                    requestLayout();
                    // 拉动时内容不滚动也不响应点击
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The state changes before the listener is called. moveBack keeps the header fully
                // shown at its own height until refreshFinish; e.g. released at 180 with a 120 px
                // header, it settles at 120.
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    moveBack(refreshView.getMeasuredHeight(), 0);
                    if (mListener != null) {
                        mListener.onRefresh(this);
                    }
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    moveBack(0, -loadmoreView.getMeasuredHeight());
                    if (mListener != null) {
                        mListener.onLoadMore(this);
                    }
                } else if (state == INIT && (pullDownY > 0 || pullUpY < 0)) {
                    moveBack(0, 0);
                }
                if (pulling) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        super.dispatchTouchEvent(ev);
        // Always consumes the event, so this layout keeps getting the whole gesture even when no
        // child takes it.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content fills the layout's height exactly. Header and footer are measured at
            // their natural height, which becomes the pull threshold.
            int childHeightSpec = child == pullableView
                    ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: with pullDownY 150 and a 120 px header, the header spans 30..150 and the
        // content starts at 150. At offset 0, both header and footer lie outside the layout's
        // bounds.
        int offset = (int) (pullDownY + pullUpY);
        int width = r - l;
        refreshView.layout(0, offset - refreshView.getMeasuredHeight(), width, offset);
        pullableView.layout(0, offset, width, offset + pullableView.getMeasuredHeight());
        int bottom = offset + pullableView.getMeasuredHeight();
        loadmoreView.layout(0, bottom, width, bottom + loadmoreView.getMeasuredHeight());
    }
}
