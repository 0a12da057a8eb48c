/*
 * Shows a full-screen bottom sheet of share targets. When one is tapped, it sends the ShareInfo
 * link as a web card to that platform through the Umeng ShareAction API, then closes. All the
 * sheet's buttons route to onClick, which maps the button id to a SHARE_MEDIA value and calls
 * share. The result of each share comes back through shareListener as a toast. mActivity is kept
 * because both the share action and the toasts need it.
 */
package com.dordelio.post.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dordelio.post.R;
import com.dordelio.post.umeng.ShareInfo;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享窗口：从底部弹出微信、朋友圈、QQ、QQ空间、微博，点哪个就把ShareInfo的链接
 * （标题shareTitle、描述content、缩略图imagePath）分享到哪个平台。
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private final Activity mActivity;
    private final ShareInfo mShareInfo;

    public SharePopupWindow(Activity context, ShareInfo shareInfo) {
        super(context);
        mActivity = context;
        // Its fields are read only when a share starts, so changes made to this object before a
        // tap appear in that share.
        mShareInfo = shareInfo;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
        view.findViewById(R.id.share_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_wxcircle).setOnClickListener(this);
        view.findViewById(R.id.share_qq).setOnClickListener(this);
        view.findViewById(R.id.share_qzone).setOnClickListener(this);
        view.findViewById(R.id.share_sina).setOnClickListener(this);
        view.findViewById(R.id.share_cancel).setOnClickListener(this);
        // The root fills the window, so taps outside the buttons reach onClick and only close the
        // sheet.
        view.findViewById(R.id.share_popup_root).setOnClickListener(this);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wechat:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_wxcircle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.share_qzone:
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.share_sina:
                share(SHARE_MEDIA.SINA);
                break;
        }
        // Every click ends here: cancel and the outer area just close the sheet, and a platform
        // tap closes it right after the share starts.
        dismiss();
    }

    private void share(SHARE_MEDIA platform) {
        UMWeb web = new UMWeb(mShareInfo.targetUrl);
        web.setTitle(mShareInfo.shareTitle);
        web.setDescription(mShareInfo.content);
        // The thumbnail is optional; with no image path the card carries only the title,
        // description and link.
        if (!StringUtils.isEmpty(mShareInfo.imagePath)) {
            web.setThumb(new UMImage(mActivity, mShareInfo.imagePath));
        }
        new ShareAction(mActivity).setPlatform(platform).withMedia(web).setCallback(shareListener).share();
    }

    /**
     * Field initialisers run before the constructor body, so this listener exists before any share
     * can start.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            MyToast.showToast(mActivity, "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            MyToast.showToast(mActivity, "分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            MyToast.showToast(mActivity, "分享取消");
        }
    };
}
