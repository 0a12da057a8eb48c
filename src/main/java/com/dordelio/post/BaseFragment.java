/*
 * Gives fragments the same overlay as BaseActivity: baseInitViewLoading finds the overlay views
 * under the fragment's root, and after that the show and dismiss methods only switch visibility.
 */
package com.dordelio.post;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

/**
 * Fragment的基类：加载中/重新加载的布局（@layout/base_loading）
 */
public class BaseFragment extends Fragment {

    private View base_loading;
    private View base_reload;
    private TextView base_reload_text;

    /**
     * 初始化加载布局
     *
     * @param root Fragment的根布局
     */
    public void baseInitViewLoading(View root) {
        // Pass the view inflated in onCreateView; until this runs the fields are null and every
        // show or dismiss call throws.
        base_loading = root.findViewById(R.id.base_loading);
        base_reload = root.findViewById(R.id.base_reload);
        base_reload_text = (TextView) root.findViewById(R.id.base_reload_text);
    }

    public void showBaseViewLoading() {
        base_loading.setVisibility(View.VISIBLE);
    }

    public void dismissBaseViewLoading() {
        base_loading.setVisibility(View.GONE);
    }

    /**
     * 显示重新加载的布局
     *
     * @param mode 0 无网络，1 加载失败，2 暂无数据
     */
    public void showReloadViewLoading(int mode) {
        base_loading.setVisibility(View.GONE);
        // This calls BaseActivity.reloadText, so fragments and screens map each mode to the same
        // string.
        base_reload_text.setText(BaseActivity.reloadText(mode));
        base_reload.setVisibility(View.VISIBLE);
    }

    public void dismissReloadViewLoading() {
        base_reload.setVisibility(View.GONE);
    }
}
