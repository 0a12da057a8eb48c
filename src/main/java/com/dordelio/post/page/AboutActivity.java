/*
 * Shows the app version on an about screen and turns rows into contact actions. The phone row
 * opens the dialer and the QQ row opens a QQ chat, each using the number shown in its TextView.
 * The QQ action runs only after isQQClientAvailable finds the QQ package installed; otherwise a
 * toast is shown.
 */
package com.dordelio.post.page;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.R;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.SystemUtils;

import java.util.List;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private View versionView,phoneView,weixinView,qqView;
	private TextView tvVersion,tvPhoneNum,tvQQNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		try {
			// If the package lookup throws NameNotFoundException, the version text keeps whatever
			// the layout set.
			tvVersion.setText("V "+SystemUtils.getVersionName(getApplicationContext()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initView(){
		ivBack = (ImageView) findViewById(R.id.iv_about_back);
		tvVersion = (TextView) findViewById(R.id.about_version);
		versionView =findViewById(R.id.about_version_view);
		phoneView = findViewById(R.id.about_phone_view);
		weixinView = findViewById(R.id.about_weixin_view);
		qqView = findViewById(R.id.about_qq_view);
		tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
		tvQQNum = (TextView) findViewById(R.id.tv_about_QQNum);

		ivBack.setOnClickListener(this);
		tvVersion.setOnClickListener(this);
		versionView.setOnClickListener(this);
		phoneView.setOnClickListener(this);
		weixinView.setOnClickListener(this);
		qqView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_about_back:
			onBackPressed();
			break;
		case R.id.about_phone_view:
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call, so no call permission is needed.
			Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tvPhoneNum.getText()));
			startActivity(intent2);
			break;
		case R.id.about_qq_view:
				if(isQQClientAvailable(this)){
					// The chat target uin is read from the displayed QQ number text, so changing
					// that text changes who is contacted.
					String mqq = "mqqwpa://im/chat?chat_type=wpa&uin="+tvQQNum.getText();
					Intent intent4 = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(mqq));
					startActivity(intent4);
				}else {
					MyToast.showToast(AboutActivity.this,"请安装QQ");
				}
			break;
		}
	}
	/**
	 * 判断qq是否可用
	 */
	public static boolean isQQClientAvailable(Context context) {
		// Scans every installed package for an exact name match and returns on the first hit; a
		// null list or no match gives false.
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

}
