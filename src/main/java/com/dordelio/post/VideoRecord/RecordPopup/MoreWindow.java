/*
 * A full-screen popup that offers to record a video or pick a local one. init builds the views and
 * must run before showMoreWindow, which needs the buttons view that init finds. Every tap
 * dismisses the popup first. It then starts recording, opens the picker on the host activity, or
 * does nothing more for the close button and the backdrop.
 */
package com.dordelio.post.VideoRecord.RecordPopup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.dordelio.post.R;
import com.dordelio.post.page.ChooseVideoActivity;
import com.dordelio.post.utils.MyToast;

import io.github.prirevex.annca.Annca;
import io.github.prirevex.annca.internal.configuration.AnncaConfiguration;

/**
 * 发布页的视频菜单：拍摄视频（Annca 录制，请求码 368）或选择本地视频（请求码 70001，
 * 选择页以结果码 1006 返回 duration 和 videoPath）
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {
	private static final int REQUEST_CODE_RECORD_ANNCA = 368;
	private static final int RECORDE_SHOW = 70001;

	private Activity mContext;
	private View buttonsView;

	public MoreWindow(Activity context) {
		mContext = context;
	}

	public void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.popup_more_window, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set so the focusable, outside-touchable popup can be dismissed
		// by touches outside it.
		setBackgroundDrawable(new ColorDrawable(0x99000000));
		buttonsView = view.findViewById(R.id.more_window_buttons);
		view.findViewById(R.id.more_window_record).setOnClickListener(this);
		view.findViewById(R.id.more_window_local).setOnClickListener(this);
		view.findViewById(R.id.more_window_close).setOnClickListener(this);
		// The root view also listens for clicks, so a tap on the backdrop reaches the default
		// branch of onClick and only dismisses the popup.
		view.setOnClickListener(this);
	}

	/**
	 * 在 anchor 所在窗口上弹出，按钮区离底边 bottomMargin 像素
	 */
	public void showMoreWindow(View anchor, int bottomMargin) {
		((FrameLayout.LayoutParams) buttonsView.getLayoutParams()).bottomMargin = bottomMargin;
		// This must run after init, and the buttons view's parent must be a FrameLayout for the
		// margin cast just above to work.
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		switch (v.getId()) {
			case R.id.more_window_record:
				// The camera permission is only checked here, not requested; when it is missing
				// the user sees nothing but a toast.
				if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					AnncaConfiguration.Builder video = new AnncaConfiguration.Builder(mContext, REQUEST_CODE_RECORD_ANNCA);
					video.setMediaAction(100);
					video.setMediaQuality(13);
					new Annca(video.build()).launchCamera();
				} else {
					MyToast.showToast(mContext, "请允许使用相机");
				}
				break;
			case R.id.more_window_local:
				// The picker is started from the host activity, so its result goes to that
				// activity's onActivityResult.
				mContext.startActivityForResult(new Intent(mContext, ChooseVideoActivity.class), RECORDE_SHOW);
				break;
			default:
				break;
		}
	}
}
