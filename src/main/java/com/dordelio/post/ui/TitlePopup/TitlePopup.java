/*
 * A drop-down menu whose rows are built one by one from ActionItem objects. addAction records the
 * item, inflates a text row with its icon, adds it to the list, and has the row remember its
 * index. Tapping a row closes the popup and then reports that item and index to the listener. show
 * places the menu below an anchor.
 */
package com.dordelio.post.ui.TitlePopup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordelio.post.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页标题栏"更多"弹出的菜单：在按钮下方列出addAction加入的各项（图标+文字），
 * 点击一项后关闭并回调OnItemOnClickListener（position为加入的顺序）。
 */
public class TitlePopup extends PopupWindow {

    private final Context mContext;
    private final LinearLayout mItemList;
    /**
     * Kept in the same order as the rows, so a row's index finds its item.
     */
    private final List<ActionItem> mActionItems = new ArrayList<>();
    private OnItemOnClickListener mItemOnClickListener;

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    public TitlePopup(Context context, int width, int height) {
        super(context);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.title_popup, null);
        mItemList = (LinearLayout) view.findViewById(R.id.title_popup_list);
        setContentView(view);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        // Together with the background drawable, this lets a touch outside the popup close it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        mItemOnClickListener = onItemOnClickListener;
    }

    public void addAction(ActionItem action) {
        // The index this row will have; the first item added gets 0.
        final int position = mActionItems.size();
        mActionItems.add(action);
        TextView itemView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.title_popup_item, mItemList, false);
        itemView.setText(action.mTitle);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
        // setCompoundDrawables draws with the drawable's own bounds, so they are first set to a 20
        // dp square.
        action.mDrawable.setBounds(0, 0, size, size);
        itemView.setCompoundDrawables(action.mDrawable, null, null, null);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes even when no listener is set.
                dismiss();
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(mActionItems.get(position), position);
                }
            }
        });
        mItemList.addView(itemView);
    }

    /**
     * 显示在anchor下方
     */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
