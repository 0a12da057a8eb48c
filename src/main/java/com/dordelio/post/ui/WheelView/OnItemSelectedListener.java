/*
 * Callback that receives the index of the selected wheel item.
 */
package com.dordelio.post.ui.WheelView;

/**
 * ItemSelected监听器
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
