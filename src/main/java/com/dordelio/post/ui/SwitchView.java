/*
 * Draws a pill-shaped on/off switch whose taps only ask the listener to change state. performClick
 * reports the opposite of the current state, and the displayed state changes only when the caller
 * calls toggleSwitch or setOpened. Because toggleSwitch may run on another thread, opened is
 * volatile and redrawing goes through postInvalidate.
 */
package com.dordelio.post.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关控件。点击只通知监听器（toggleToOn / toggleToOff），真正切换由调用方在操作成功后
 * 调用toggleSwitch完成（可在非UI线程调用）；setOpened直接设置初始状态。
 */
public class SwitchView extends View {

    private static final int COLOR_ON = Color.parseColor("#4CD964");   // 打开：绿色
    private static final int COLOR_OFF = Color.parseColor("#D8D8D8");  // 关闭：灰色

    /**
     * Written from any thread by toggleSwitch and read on the UI thread while drawing.
     */
    private volatile boolean opened;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    /**
     * 切换到指定状态，任意线程可调用
     */
    public void toggleSwitch(boolean opened) {
        this.opened = opened;
        postInvalidate();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) {
            // The state itself is left unchanged here: an open switch asks to turn off, and a
            // closed one asks to turn on.
            if (opened) {
                listener.toggleToOff(this);
            } else {
                listener.toggleToOn(this);
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any release counts as a click, wherever it happens; returning true keeps the rest of
        // each gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 50x30 dp; resolveSize lets an exact or smaller size from the parent win.
        int w = resolveSize((int) (50 * density), widthMeasureSpec);
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2;
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        // 圆形滑块：打开在右，关闭在左
        float pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        paint.setColor(Color.WHITE);
        // The thumb radius is r minus a 2 dp gap: a 150x90 px switch at density 3 has r 45 and a
        // thumb of radius 39, centred at x 105 when on and x 45 when off.
        float cx = opened ? w - r : r;
        canvas.drawCircle(cx, r, r - pad, paint);
    }
}
