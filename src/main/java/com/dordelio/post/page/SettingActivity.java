/*
 * Builds the settings screen: version check, push switch, cache size and clearing, help, about,
 * feedback and logout. onCreate lays out and wires the views in initView, then checks the server
 * version silently to show or hide the new-version mark; the update entry repeats the check and
 * shows a dialog. The push switch starts from the stored pushsetting value and asks the push agent
 * to enable or disable push; the two callbacks store the new value and set the switch. The static
 * page_action carries a feedback request across a login: it is set when feedback is chosen without
 * a complete login and is acted on in onResume.
 */
package com.dordelio.post.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.ui.SwitchView;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.DataCleanManager;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.SystemUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.dordelio.post.utils.version.VersionService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

/**设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private ImageView ivBack;
	private View helpFeedbackView;
	private View aboutView;
	private View helpView,updateView,clearCacheView;
	private TextView tvCache,tvExit;
	private TextView tvVersion;
	/**
	 * Static, so one value is shared by all instances; only "feedback" is acted on.
	 */
	public static String page_action = "";
	private BaseApplication application;
	private BaseApplication mApplication;
	private String userId = "";
	private String openKey = "";
	private SwitchView viewSwitch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		// getVersion reads mApplication, which initView sets, so initView must run first.
		getVersion(false);
	}
	
	/**
	 * Posts the installed version name to the version endpoint. With isClick the result is shown
	 * as a dialog or toast; without it, only the new-version mark is shown or hidden.
	 */
	private void getVersion(final boolean isClick) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_type", "0");
		try {
			// If the version name lookup fails, the exception is printed and the request goes out
			// without a version field.
			params.put("version", SystemUtils.getVersionName(mApplication));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {
			@Override
			public void reqSuccess(String response) {
				final Map<String, Object> datamap = JsonUtil.getMapForJson(response);
				if (isClick) {
					// Any code other than "0", including a missing one, is treated as a newer
					// version being available.
					if (!"0".equals("" + datamap.get("code"))) {
						String message = "新版本：" + datamap.get("version") + "\n" + datamap.get("description");
						String strButton2Name = "取消";
						// Code -5 turns the second button into an exit, which closes the dialog
						// and then ends the process with System.exit(0).
						if ("-5".equals("" + datamap.get("code"))) {
							strButton2Name = "退出";
						}
						new CustomDialog.Builder(SettingActivity.this).setTitle("新版本更新").setMessage(message)
								.setPositiveButton("马上更新", new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent service = new Intent(SettingActivity.this, VersionService.class);
										startService(service);
										dialog.dismiss();
									}
								}).setNegativeButton(strButton2Name, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
										if ("-5".equals("" + datamap.get("code"))) {
											System.exit(0);
										}
									}
								}).create().show();
					} else {
						Toast.makeText(SettingActivity.this, "已更新至最新版本", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (!"0".equals("" + datamap.get("code"))) {
						tvVersion.setVisibility(View.VISIBLE);
					} else {
						tvVersion.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void reqError(String error) {}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "config/version", params, volleyRequest, "config/version");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and is ended in onPause, so each visible stretch of the screen
		// is logged once.
		MobclickAgent.onPageStart("SettingActivity");
		MobclickAgent.onResume(this);
		userId = Mysharedpreference.getstring(SettingActivity.this, "login_info", "user_id");
		// The pending action runs only for a non-empty user id with has_user_info "1". page_action
		// is not cleared here: FeedbackActivity clears it as it opens, so feedback opens once.
		if (!StringUtils.isEmpty(userId) && "1".equals("" + Mysharedpreference.getstring(SettingActivity.this, "login_info", "has_user_info"))) {
			if ("feedback".equals(page_action)) {
				Intent intent_feedback = new Intent(SettingActivity.this, FeedbackActivity.class);
				startActivity(intent_feedback);
			}
		}
	}
	
	@Override
	protected void onPause() {
		// The page end is logged before super.onPause, pairing with onPageStart in onResume.
		MobclickAgent.onPageEnd("SettingActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	private void initView() {
		// MainActivity's static page_action is reset to empty each time this screen is built.
		MainActivity.page_action = "";
		mApplication = (BaseApplication) getApplication();
		userId = Mysharedpreference.getstring(this, "login_info", "user_id");
		openKey = Mysharedpreference.getstring(this, "login_info", "open_key");
		ivBack = (ImageView)findViewById(R.id.iv_setting_back);
		helpFeedbackView = findViewById(R.id.help_feedback_view);
		aboutView = findViewById(R.id.about_view);
		helpView = findViewById(R.id.help_view);
		updateView = findViewById(R.id.update_view);
		clearCacheView = findViewById(R.id.clear_cache_view);
		tvExit = (TextView) findViewById(R.id.tv_exit);
		tvVersion = (TextView) findViewById(R.id.iv_newversion_dot);
		application = (BaseApplication) getApplication();
		
		ivBack.setOnClickListener(this);
		helpFeedbackView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		helpView.setOnClickListener(this);
		updateView.setOnClickListener(this);
		clearCacheView.setOnClickListener(this);
		tvExit.setOnClickListener(this);
		// Without a stored user id the logout entry is hidden.
		if (StringUtils.isEmpty(userId)) {
			tvExit.setVisibility(View.GONE);
		}
		viewSwitch = (SwitchView) findViewById(R.id.view_switch); //SwitchView是自定义控件
		// Only a stored "0" starts the switch off; "1", a missing value or anything else starts it
		// on.
		if ("0".equals(Mysharedpreference.getstring(SettingActivity.this, "pushsetting", "pushsetting"))) {
			viewSwitch.setOpened(false);
		} else {
			viewSwitch.setOpened(true);
		}
		// Toggling only asks the push agent; the stored setting and the switch position are
		// updated in the callbacks once the agent reports success.
		viewSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				PushAgent.getInstance(SettingActivity.this).enable(mEnableCallback);
			}
			@Override
			public void toggleToOff(View view) {
				PushAgent.getInstance(SettingActivity.this).disable(mDisableCallback);
			}
		});
		
		tvCache = (TextView) findViewById(R.id.tv_setting_cache);
		totalCacheSize();
	}
	
	/**
	 * Shows the combined cache size as formatted by DataCleanManager; if reading it throws, the
	 * exception is printed and the label keeps its previous text.
	 */
	private void totalCacheSize() {
		try {
			long cacheSize = DataCleanManager.getTotalCacheSize(SettingActivity.this);
			String strCacheSieze = DataCleanManager.getFormatSize(cacheSize);
			tvCache.setText("缓存（" + strCacheSieze+"）");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_setting_back:
			onBackPressed();
			break;
		case R.id.update_view://版本更新
			getVersion(true);
			break;
		case R.id.help_feedback_view://帮助与反馈
			// With a complete login, feedback opens at once. Otherwise only page_action is set,
			// and onResume opens feedback when the screen returns with a user id and has_user_info
			// of 1.
			if (InterfaceUtils.isLoginAndCompelete(SettingActivity.this)) {
				Intent intent_feedback = new Intent(SettingActivity.this,FeedbackActivity.class);
				startActivity(intent_feedback);
			} else {
				page_action = "feedback";
			}
			break;
		case R.id.about_view://关于页面
			Intent intent = new Intent(SettingActivity.this,AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.help_view://帮助文档页面
			Intent intent_about_url = new Intent(SettingActivity.this,BannerActivity.class);
			intent_about_url.putExtra("link_url", "http://www.app-site.example/help");
			intent_about_url.putExtra("title", "帮助");
			intent_about_url.putExtra("type", true);
			startActivity(intent_about_url);
			break;
		case R.id.clear_cache_view:// 清理所有缓存
			DataCleanManager.clearAllCache(SettingActivity.this);
			Toast.makeText(SettingActivity.this, "清理完成", Toast.LENGTH_SHORT).show();
			// The size is read again after clearing, so the label shows what remains.
			totalCacheSize();
			break;
		case R.id.tv_exit:// 退出登录
			// Logout runs only after the confirm button, and the dialog is closed before it
			// starts.
			new CustomDialog.Builder(SettingActivity.this).setTitle("温馨提示").setMessage("是否确定退出登录？")
			.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					InterfaceUtils.logout(SettingActivity.this);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create().show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * On success the choice is stored as "1" under pushsetting, the same key initView reads to set
	 * the switch on the next visit.
	 */
	public IUmengCallback mEnableCallback = new IUmengCallback() {
		@Override
		public void onSuccess() {
			// The push agent may call back on a thread of its own, so the switch and the toast are
			// updated on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("---enable--success");
					viewSwitch.toggleSwitch(true);
					Toast.makeText(SettingActivity.this, "推送已打开", Toast.LENGTH_SHORT).show();
				}
			});
			Mysharedpreference.mysharedpreference(SettingActivity.this, "pushsetting", "1", "pushsetting");
		}
		
		@Override
		public void onFailure(String s, String s1) {
			// On failure nothing is stored, so the next visit shows the previously stored state.
			Toast.makeText(SettingActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
			System.out.println("---enable--fail:" + s + "--" + s1);
		}
	};
	
	/**
	 * Mirrors mEnableCallback: on success the switch is set off on the UI thread and "0" is
	 * stored; on failure only a toast and a log line appear.
	 */
	public IUmengCallback mDisableCallback = new IUmengCallback() {

		@Override
		public void onSuccess() {
			System.out.println("---disable--success");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					viewSwitch.toggleSwitch(false);
					Toast.makeText(SettingActivity.this, "推送已关闭", Toast.LENGTH_SHORT).show();
				}
			});
			Mysharedpreference.mysharedpreference(SettingActivity.this, "pushsetting", "0", "pushsetting");
		}

		@Override
		public void onFailure(String s, String s1) {
			Toast.makeText(SettingActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
			System.out.println("---disable--fail:" + s + "--" + s1);
		}
	};

}
