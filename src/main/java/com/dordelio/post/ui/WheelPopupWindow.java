/*
 * Shows a full-width bottom popup built from the wheel_dialog layout, with a non-looping LoopView
 * added to it and filled with the given strings. Wheel selections go to the supplied
 * OnItemSelectedListener. The confirm text view runs the separate click listener, so reading the
 * chosen value and dismissing on confirm are left to the caller. A touch released above the top
 * edge of the rootview container dismisses the popup.
 */
package com.dordelio.post.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.ui.WheelView.LoopView;
import com.dordelio.post.ui.WheelView.OnItemSelectedListener;

import java.util.List;

/**
 * 滚轮popup
 */
public class WheelPopupWindow extends PopupWindow {

    private RelativeLayout rootview;
    private RelativeLayout.LayoutParams layoutParams;
    private TextView tvConfirm;
    private View view;

    public WheelPopupWindow(final Activity context, List<String> list, final OnItemSelectedListener listener, View.OnClickListener clickListener) {
        super(context);
        view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wheel_dialog, null);
        tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(clickListener);
        this.layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.rootview = (RelativeLayout) view.findViewById(R.id.rootview);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup takes focus from the activity window, so it receives key events such
        // as back.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);

        /** 设置触摸消失 */
        this.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = rootview.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the content view, including ACTION_DOWN,
                // which is what lets the matching ACTION_UP arrive here to be checked.
                return true;
            }
        });

        LoopView loopView = new LoopView(context);
        // Non-looping, so the wheel stops at the first and last entries instead of wrapping
        // around.
        loopView.setNotLoop();
        loopView.setListener(listener);
        loopView.setItems(list);
        loopView.setInitPosition(0);

        loopView.setTextSize(20);

        // Added with the full-width, centered params built above, so the wheel spans the
        // container's width.
        rootview.addView(loopView, this.layoutParams);
    }

}
