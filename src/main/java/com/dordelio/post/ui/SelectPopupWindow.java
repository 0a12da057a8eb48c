/*
 * Builds a full-screen popup that slides up from the bottom and lists the given strings. Item taps
 * go straight to the caller's listener, while the cancel button and the area around the list close
 * the popup.
 */
package com.dordelio.post.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dordelio.post.R;

import java.util.List;

/**
 * 从底部弹出的选项列表。点选项回调listener（position为选项下标），由调用方决定何时dismiss；
 * 点取消或上方暗处关闭。
 */
public class SelectPopupWindow extends PopupWindow {

    public SelectPopupWindow(Activity context, List<String> list, AdapterView.OnItemClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_select, null);
        ListView listView = (ListView) view.findViewById(R.id.select_popup_list);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.popup_select_item, R.id.select_popup_item, list));
        // Item taps do not dismiss the popup; the listener must call dismiss when it is done.
        listView.setOnItemClickListener(listener);
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        view.findViewById(R.id.select_popup_cancel).setOnClickListener(dismissListener);
        // The root fills the whole window, so a tap outside the list lands here and closes the
        // popup.
        view.findViewById(R.id.select_popup_root).setOnClickListener(dismissListener);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup receives key events such as back.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // The background is fully transparent, so only the layout's own content shows.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
