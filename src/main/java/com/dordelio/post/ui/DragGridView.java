/*
 * A GridView that adds drag-to-reorder on top of normal touch handling. dispatchTouchEvent records
 * every press position. longClick, called from the host's long-press callback, copies that cell
 * into a bitmap, hides the real cell and sets dragging. While dragging, onTouchEvent moves the
 * copy and dispatchDraw paints it over the grid. On release stopDrag restores the cell and the
 * listener receives the from and to positions, leaving the data reorder to the caller.
 */
package com.dordelio.post.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 发布页的图片网格：高度展开显示全部项；长按后调用longClick()进入拖动，按下的那一项跟随手指，
 * 松手时落在另一项上就回调onChange(from, to)，由页面调整数据顺序。setInvalidItem给出的位置
 * （添加图片、视频格）不能拖动，也不能作为落点。
 */
public class DragGridView extends GridView {

    /**
     * Positions excluded from dragging and dropping. Null is replaced by an empty array, so
     * isInvalid can always loop.
     */
    private int[] invalidItems = new int[0];
    private OnChanageListener onChanageListener;

    private int downX, downY;          // 按下时的坐标
    /**
     * Adapter position under the last ACTION_DOWN, or INVALID_POSITION when the press hit no cell.
     */
    private int downPosition = INVALID_POSITION;
    private boolean dragging;
    private View dragView;             // 被拖动的格子
    private Bitmap dragBitmap;         // 跟随手指的格子图像
    private int dragX, dragY;          // 当前手指位置
    private int offsetX, offsetY;      // 手指在格子内的位置
    private final Paint dragPaint = new Paint();

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnChanageListener {
        /**
         * from位置的项被拖到to位置
         */
        void onChange(int from, int to);
    }

    public void setOnChangeListener(OnChanageListener onChanageListener) {
        this.onChanageListener = onChanageListener;
    }

    public void setInvalidItem(int[] items) {
        invalidItems = items == null ? new int[0] : items;
    }

    private boolean isInvalid(int position) {
        for (int item : invalidItems) {
            if (item == position) {
                return true;
            }
        }
        return false;
    }

    /**
     * 对当前按下的那一项开始拖动（在长按回调里调用）
     */
    public void longClick() {
        if (downPosition == INVALID_POSITION || isInvalid(downPosition)) {
            return;
        }
        // Child views exist only for visible cells, so the adapter position is turned into a child
        // index by subtracting the first visible position.
        dragView = getChildAt(downPosition - getFirstVisiblePosition());
        if (dragView == null) {
            return;
        }
        // Each side is at least 1 pixel, because createBitmap rejects a zero width or height,
        // which a cell that has not been laid out can have.
        dragBitmap = Bitmap.createBitmap(Math.max(1, dragView.getWidth()), Math.max(1, dragView.getHeight()), Bitmap.Config.ARGB_8888);
        dragView.draw(new Canvas(dragBitmap));
        // The finger's offset inside the cell keeps the copy where it was grabbed instead of
        // snapping its corner to the finger. A press at (130, 90) on a cell whose top-left is
        // (100, 60) gives an offset of (30, 30).
        offsetX = downX - dragView.getLeft();
        offsetY = downY - dragView.getTop();
        dragX = downX;
        dragY = downY;
        // The real cell is hidden, so only the translucent copy (alpha 180 of 255) is seen moving.
        dragView.setVisibility(View.INVISIBLE);
        dragPaint.setAlpha(180);
        dragging = true;
        // 拖动时外层ScrollView不要滚动
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The press is recorded in dispatch rather than in onTouchEvent, so the position is
        // captured even when a child consumes the press.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            downPosition = pointToPosition(downX, downY);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Before longClick, touches go to normal GridView handling, which is what produces the
        // long press in the first place.
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragX = (int) ev.getX();
                dragY = (int) ev.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The drop target is read before stopDrag, so it reflects the release point.
                // ACTION_CANCEL also ends the drag but never reports a move.
                int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                stopDrag();
                // 结束网格自己的触摸状态，松手不算点击
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                // No callback fires when the finger is released outside any cell, on the dragged
                // cell itself, or on an excluded position.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && to != INVALID_POSITION
                        && to != downPosition && !isInvalid(to) && onChanageListener != null) {
                    onChanageListener.onChange(downPosition, to);
                }
                break;
        }
        return true;
    }

    private void stopDrag() {
        dragging = false;
        if (dragView != null) {
            dragView.setVisibility(View.VISIBLE);
            dragView = null;
        }
        dragBitmap = null;
        getParent().requestDisallowInterceptTouchEvent(false);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The copy is drawn after the children, so it stays on top of every cell.
        if (dragging && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, dragX - offsetX, dragY - offsetY, dragPaint);
        }
    }

    /**
     * Asking for AT_MOST Integer.MAX_VALUE >> 2 lets GridView measure every row, and the shift
     * keeps the size within the bits a MeasureSpec can hold.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 放在ScrollView里，高度展开显示全部格子
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
