/*
 * Runs once per process to set up the image loader, the image picker, the Volley queue, RongIM,
 * SealAppContext and the Umeng push and share settings. It also holds one app-wide loading dialog
 * and a main-thread handler. Adapters reach the shared imageLoader and display options by casting
 * getApplicationContext to this class, so this class must be the app's Application.
 */
package com.dordelio.post;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.dordelio.post.page.ChonePhoto.GlideImageLoader;
import com.dordelio.post.umeng.UmengUtils;
import com.dordelio.post.utils.Volley.VolleyUtil;
import com.lzy.imagepicker.ImagePicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

/**
 * 应用：初始化图片加载、网络请求、融云、推送和分享，提供全局的加载框
 */
public class BaseApplication extends Application {

    public ImageLoader imageLoader;

    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /** 全局的加载框 */
    private Dialog loadingDialog;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The field is assigned after init, so every adapter that reads it gets the already
        // configured singleton.
        imageLoader = ImageLoader.getInstance();
        ImagePicker.getInstance().setImageLoader(new GlideImageLoader());
        VolleyUtil.initialize(this);
        RongIM.init(this);
        SealAppContext.init(this);
        UmengUtils.pushConfig(this);
        UmengUtils.shareConfig();
    }

    /**
     * 图片显示的配置：内存和磁盘缓存
     */
    public DisplayImageOptions initDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * 在context（界面）上显示加载框
     */
    public void baseViewLoadingshow(Context context) {
        // Any earlier dialog is dismissed first so at most one loading dialog exists; a new one is
        // built on each call because it belongs to the given context.
        baseViewLoadingdismiss();
        loadingDialog = new Dialog(context, R.style.Dialog);
        loadingDialog.setContentView(new ProgressBar(context));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * 关闭加载框，没有显示时什么都不做
     */
    public void baseViewLoadingdismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next show always
        // starts from a fresh dialog.
        loadingDialog = null;
    }

    /**
     * 在主线程执行
     */
    public static void runOnUIThread(Runnable runnable) {
        // Posting always queues the runnable, so even when called on the main thread it runs later
        // rather than inline.
        mHandler.post(runnable);
    }
}
