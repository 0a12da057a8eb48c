/*
 * Base screen that gives subclasses a shared loading/reload overlay, a reusable progress dialog
 * and the prompt shown when the account logs in on another device. baseInitViewLoading looks up
 * the overlay views once. After that, the show and dismiss methods only switch visibility, so it
 * must run after setContentView and before any of them. onResume stores the resumed instance in
 * the static field, so that field always holds the last BaseActivity to resume.
 */
package com.dordelio.post;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dordelio.post.page.RegisterActivityNew;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.InterfaceUtils;

/**
 * 界面的基类：加载中/重新加载的布局（@layout/base_loading），进度框，其它设备登录的提示
 */
public class BaseActivity extends Activity {

    /**
     * 前台的BaseActivity，JsonUtil收到-4时通过它弹出提示。只开着BaseFragmentActivity的界面时
     * 还没有BaseActivity，先放一个空实例：moreDeviceLogin只用传进来的界面
     */
    public static BaseActivity activity = new BaseActivity();

    private View base_loading;
    private View base_reload;
    private TextView base_reload_text;
    private ProgressDialog progressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // This is overwritten on every resume and never cleared, so after this screen is destroyed
        // the field still refers to it until another BaseActivity resumes.
        activity = this;
    }

    /**
     * 初始化加载布局（setContentView之后调用）
     */
    public void baseInitViewLoading() {
        // The layout must contain these ids; if any is missing its field stays null and the
        // matching show or dismiss call throws a NullPointerException.
        base_loading = findViewById(R.id.base_loading);
        base_reload = findViewById(R.id.base_reload);
        base_reload_text = (TextView) findViewById(R.id.base_reload_text);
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
        // The spinner is hidden first so the loading and reload overlays never show together.
        base_loading.setVisibility(View.GONE);
        base_reload_text.setText(reloadText(mode));
        base_reload.setVisibility(View.VISIBLE);
    }

    public void dismissReloadViewLoading() {
        base_reload.setVisibility(View.GONE);
    }

    /**
     * This is package-private so BaseFragment uses the same mapping; any mode other than 0 or 1,
     * for example 2 or 5, falls through to the no-data text.
     */
    static int reloadText(int mode) {
        switch (mode) {
            case 0:
                return R.string.base_reload_no_network;
            case 1:
                return R.string.base_reload_failed;
            default:
                return R.string.base_reload_no_data;
        }
    }

    /**
     * 显示进度框；已显示时更新文字
     */
    public void showProgress(String title, String msg) {
        // The dialog is created once per screen and then reused, so a second call with new text
        // only updates the title and message of the dialog already showing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Only touches outside the dialog are blocked; whether it can be cancelled is left at
            // the dialog default.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        // The dialog object is kept after dismissing, so the next showProgress reuses it instead
        // of building a new one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 在其它设备进行登录：在mActivity上提示退出登录或重新登录
     */
    public void moreDeviceLogin(final Activity mActivity, String msg) {
        new CustomDialog.Builder(mActivity)
                .setTitle("温馨提示").setMessage(msg)
                .setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The exit button passes the whole logout to InterfaceUtils.logout, using
                        // the same screen.
                        InterfaceUtils.logout(mActivity);
                    }
                })
                .setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Logging in again opens RegisterActivityNew with the open animation and
                        // no exit animation (0); the current screen is not finished, so it stays
                        // underneath.
                        Intent intentLog = new Intent(mActivity, RegisterActivityNew.class);
                        mActivity.startActivity(intentLog);
                        mActivity.overridePendingTransition(R.anim.activity_open, 0);
                    }
                })
                .create().show();
    }
}
