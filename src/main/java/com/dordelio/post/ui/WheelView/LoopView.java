/*
 * A hand-drawn wheel picker. totalScrollY is the scroll distance in pixels, and the item whose
 * index times itemHeight equals it sits between the two centre lines. Drags change totalScrollY
 * directly through the gesture detector, and flings run the Scroller. When motion stops,
 * smoothToNearest animates to the nearest whole item, and computeScroll then reports that item's
 * index if it changed. In loop mode indices wrap around the list; otherwise scrolling is clamped
 * between the first and last item.
 */
package com.dordelio.post.ui.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或快速滑动，停下时对齐到最近的一项，并把该项下标通知OnItemSelectedListener。
 * 中间两条线之间为选中项。setNotLoop后首尾不相接。
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 7;                        // 显示的项数（奇数）
    private static final int COLOR_CENTER = Color.parseColor("#313131"); // 选中项
    private static final int COLOR_OUTER = Color.parseColor("#AFAFAF");  // 其它项
    private static final int COLOR_LINE = Color.parseColor("#D5D5D5");   // 分隔线

    private List<String> items = new ArrayList<>();
    private boolean loop = true;
    private OnItemSelectedListener listener;
    private int initPosition;
    /**
     * The index last reported, or set through setInitPosition; used so that only changes are
     * reported.
     */
    private int selectedItem;

    private float textSize;
    private int itemHeight;
    private float totalScrollY;  // 已滚过的距离，itemHeight * 下标 对应该项居中

    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * True while a fling runs; the snap then starts when the fling ends rather than when the
     * finger lifts.
     */
    private boolean settling;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paintCenter.setColor(COLOR_CENTER);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintOuter.setColor(COLOR_OUTER);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintLine.setColor(COLOR_LINE);
        setTextSize(16);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or snap where it is.
                scroller.forceFinished(true);
                settling = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which advances to later items.
                totalScrollY = clamp(totalScrollY + distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int min = loop ? Integer.MIN_VALUE / 2 : 0;
                int max = loop ? Integer.MAX_VALUE / 2 : (items.size() - 1) * itemHeight;
                // Velocity is negated because a finger moving up must increase the scroll
                // position; without looping, the fling stops at 0 and at the last item's offset.
                scroller.fling(0, (int) totalScrollY, 0, (int) -velocityY, 0, 0, min, max);
                settling = true;
                invalidate();
                return true;
            }
        });
    }

    /**
     * 首尾不循环
     */
    public void setNotLoop() {
        loop = false;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        this.items = items;
        totalScrollY = initPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
        // selectedItem is set too, so reaching this position does not fire the listener.
        selectedItem = initPosition;
        totalScrollY = initPosition * itemHeight;
        invalidate();
    }

    /**
     * 字号，单位sp
     */
    public void setTextSize(float size) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        paintCenter.setTextSize(textSize);
        paintOuter.setTextSize(textSize * 0.9f);
        // The row height is 2.2 times the text size: 16 sp at a scale of 2 gives 32 px text and 70
        // px rows.
        itemHeight = (int) (textSize * 2.2f);
        // Recomputed so the same item stays centred under the new row height.
        totalScrollY = selectedItem * itemHeight;
        requestLayout();
        invalidate();
    }

    private float clamp(float y) {
        if (loop || items.isEmpty()) {
            return y;
        }
        return Math.max(0, Math.min(y, (items.size() - 1) * itemHeight));
    }

    /**
     * 下标对应到列表中的项（循环时取模）
     */
    private int indexOf(int position) {
        int size = items.size();
        // Adding size before the second modulo handles negatives too: with 5 items, -1 becomes 4
        // and 6 becomes 1.
        return ((position % size) + size) % size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps ancestors such as scroll views from taking over the vertical drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The detector runs first, so a fling on this release sets settling and the snap waits
        // until the fling finishes.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !settling) {
            smoothToNearest();
        }
        return true;
    }

    private void smoothToNearest() {
        if (itemHeight == 0 || items.isEmpty()) {
            return;
        }
        // Rounds to the nearest row: with 70 px rows, an offset of 200 snaps to 210 (item 3) and
        // an offset of 100 snaps to 70 (item 1).
        int target = Math.round(totalScrollY / itemHeight) * itemHeight;
        // The Scroller works in ints, so the fractional part of totalScrollY is dropped before the
        // 200 ms move.
        scroller.startScroll(0, (int) totalScrollY, 0, target - (int) totalScrollY, 200);
        settling = false;
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            totalScrollY = clamp(scroller.getCurrY());
            invalidate();
        } else if (settling) {
            // 快速滑动停下，再对齐
            settling = false;
            smoothToNearest();
        } else if (!items.isEmpty() && itemHeight > 0 && totalScrollY % itemHeight == 0) {
            int selected = indexOf((int) (totalScrollY / itemHeight));
            if (selected != selectedItem) {
                selectedItem = selected;
                if (listener != null) {
                    listener.onItemSelected(selectedItem);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty() || itemHeight == 0) {
            return;
        }
        int width = getWidth();
        int centerY = getHeight() / 2;
        canvas.drawLine(0, centerY - itemHeight / 2f, width, centerY - itemHeight / 2f, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2f, width, centerY + itemHeight / 2f, paintLine);
        // first is the row at or just above the centre, and offset is how far the wheel has moved
        // past it; floor keeps negative loop offsets correct.
        int first = (int) Math.floor(totalScrollY / itemHeight);
        float offset = totalScrollY - first * itemHeight;
        Rect bounds = new Rect();
        // One extra row on each side beyond the seven visible ones covers rows sliding in at the
        // edges.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int position = first + i;
            if (!loop && (position < 0 || position >= items.size())) {
                continue;
            }
            String text = items.get(indexOf(position));
            float y = centerY + i * itemHeight - offset;
            // A row within half a row height of the centre uses the darker, larger paint.
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            Paint paint = center ? paintCenter : paintOuter;
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Adding half the text height moves the baseline so the text is vertically centred on
            // y.
            canvas.drawText(text, width / 2f, y + bounds.height() / 2f, paint);
        }
    }
}
