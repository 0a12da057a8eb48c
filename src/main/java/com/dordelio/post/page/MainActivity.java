package com.dordelio.post.page;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.BaseFragmentActivity;
import com.dordelio.post.R;
import com.dordelio.post.common.Contant;
import com.dordelio.post.page.Fragemnt.BusinessFragemnt;
import com.dordelio.post.page.Fragemnt.TeamPageFragemnt;
import com.dordelio.post.page.PageUtil.MainDateCachesUtil;
import com.dordelio.post.page.PageUtil.MainJumpUtil;
import com.dordelio.post.ui.SlidingMenu;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.FileUtil;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.SystemUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.dordelio.post.utils.version.VersionService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.zxinsight.MLink;
import com.zxinsight.Session;
import com.zxinsight.mlink.annotation.MLinkDefaultRouter;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@MLinkDefaultRouter
public class MainActivity extends BaseFragmentActivity implements
		AMapLocationListener, View.OnClickListener {
	private static final int BUSINESSPAGE = 0;
	private static final int TEAMPAGE = 1;
	private static final int CODE_MY_MESSAGE = 1019;
	private static final int CODE_MYACCOUNT = 1011;
	private BaseApplication mApplication;
	public SlidingMenu mMenu;
	private View view_toggleMenu;
	private TextView ToggleMenu;
	private TextView Seach;
	private TextView SetingZT;
	private TextView MessageZT;
	private TextView orderZT;
	private TextView walletZT;
	private TextView publishZT;
	private ImageView myaccount_img;
	private MainDateCachesUtil mainDateCachesUtil;
	private MainJumpUtil mainJumpUtil;
	private String app_boot_url;
	private View view_search;
	private View viewOrder, viewWallet, viewPublish;
	private FragmentManager mFragmentManager;
	private TextView User_Name;
	private DisplayImageOptions optionsImage;
	private TextView busines_text;
	private TextView team_text;
	private View massage_view;
	private View setting_view;
	private View business_layout;
	private View team_layout;
	private View team_view;
	private View busines_view;
	private View homeView;
	private ImageView ivMymesg_dot, ivMessageDot, ivSetting_dot;
	public static MainActivity activity;
	private int comments = 0, lovers = 0, fans = 0, notifys = 0;
	private boolean settingMsg = false;
	private BusinessFragemnt businessFragemnt;
	private TeamPageFragemnt teamPageFragemnt;
	private String Path = Environment.getExternalStorageDirectory() + "/Post/";
	private int RongIMcount = 0;

	public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {

		@Override
		public void onMessageIncreased(int count) {
			RongIMcount = count;
			getUserInfo();
			showMainRedDot();
			if (comments + lovers + fans + notifys + count > 0
					&& !StringUtils.isEmpty(userId)) {
				ivMymesg_dot.setVisibility(View.VISIBLE);
			} else {
				ivMymesg_dot.setVisibility(View.GONE);
			}
		}
	};
	private View guide_two_view, guide_one_view;
	private TextView guide_one_textview, guide_two_textview;
	public static boolean isChange = false;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	public static String Locprovince = "";
	public static String Loccity = "";
	public static String page_action = ""; // 界面的操作

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MLink.getInstance(this).deferredRouter();
		app_boot_url = getIntent().getStringExtra("link_url");
		mainJumpUtil = new MainJumpUtil();
		initData();
		Todetail();
		initView();
		changeFragment(BUSINESSPAGE);
		if (!"".equals(userId)) { // 如果账号不为空，就获取后台的数据
			setUserInfo();
			connect(Mysharedpreference.getstring(MainActivity.this,
					"login_info", "rongyun_token"));// 连接融云服务器
			messageRequest();
		}
		massageShow();
		getVersion();
		showMainRedDot();
	}

	private void initData() {
		activity = this;
		mApplication = (BaseApplication) this.getApplication();
		mFragmentManager = getSupportFragmentManager();
		optionsImage = mApplication.initDisplayImageOptions();
		getUserInfo();
		mainDateCachesUtil = new MainDateCachesUtil(userId, openKey, this);
		guide_one_view = (View) findViewById(R.id.main_guide_one_view);
		guide_two_view = (View) findViewById(R.id.main_guide_two_view);
		guide_one_textview = (TextView) findViewById(R.id.guide_one_textview);
		guide_two_textview = (TextView) findViewById(R.id.guide_two_textview);
		guide_one_textview.setOnClickListener(this);
		guide_two_textview.setOnClickListener(this);
		File file = new File(Path);
		FileUtil.deleteFile(file); // 清楚文件
		if (!Mysharedpreference.content_pankong(MainActivity.this,
				"tishi_main_2", "mian")) {
			guide_two_view.setVisibility(View.VISIBLE);
		}
		
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		PushAgent.getInstance(this).onAppStart();
		PushAgent.getInstance(this).register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
				if(StringUtils.isEmpty(Mysharedpreference.getstring(getApplicationContext(), "device_token", "device_token"))){
					Mysharedpreference.mysharedpreference(getApplicationContext(), "device_token", deviceToken, "device_token");
				}
			}

			@Override
			public void onFailure(String arg0, String arg1) {
			}
		});
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		toOtherPage(getIntent());
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		homeView = (View) findViewById(R.id.homepage_view);
		busines_text = (TextView) findViewById(R.id.busines_text);
		business_layout = (View) findViewById(R.id.business_layout);
		view_toggleMenu = (View) findViewById(R.id.view_toggleMenu);
		busines_view = (View) findViewById(R.id.busines_view);
		team_layout = (View) findViewById(R.id.team_layout);
		team_view = (View) findViewById(R.id.team_view);
		team_text = (TextView) findViewById(R.id.team_text);
		User_Name = (TextView) findViewById(R.id.user_name);
		myaccount_img = (ImageView) findViewById(R.id.myaccount_img);
		ivMessageDot = (ImageView) findViewById(R.id.iv_message_dot);
		ivMymesg_dot = (ImageView) findViewById(R.id.iv_mymesg_dot);
		ivSetting_dot = (ImageView) findViewById(R.id.iv_setting_dot);
		ToggleMenu = (TextView) findViewById(R.id.iv_personal);
		Seach = (TextView) findViewById(R.id.seach_zt_text);
		SetingZT = (TextView) findViewById(R.id.seting_text_zt);
		MessageZT = (TextView) findViewById(R.id.message_text_zt);
		orderZT = (TextView) findViewById(R.id.order_text_zt);
		walletZT = (TextView) findViewById(R.id.wallet_text_zt);
		publishZT = (TextView) findViewById(R.id.publish_text_zt);
		view_search = (View) findViewById(R.id.view_search);
		viewOrder = (View) findViewById(R.id.my_order_view);
		viewWallet = (View) findViewById(R.id.my_wallet_view);
		viewPublish = (View) findViewById(R.id.my_publish_view);
		viewOrder.setOnClickListener(this);
		viewWallet.setOnClickListener(this);
		viewPublish.setOnClickListener(this);
		MYTypeface.myTypeface(this, ToggleMenu, Seach, SetingZT,
				MessageZT, orderZT, walletZT, publishZT);
		view_search.setOnClickListener(this);
		view_toggleMenu.setOnClickListener(this);
		myaccount_img.setOnClickListener(this);
		homeView.setOnClickListener(this);
		business_layout.setOnClickListener(this);
		team_layout.setOnClickListener(this);
		massage_view = (View) findViewById(R.id.massage_view);
		setting_view = (View) findViewById(R.id.setting_view);
		massage_view.setOnClickListener(this);
		setting_view.setOnClickListener(this);
		initdata();
		// 位置
		// 初始化定位
		locationClient = new AMapLocationClient(getApplicationContext());
		// 初始化定位参数
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置定位监听
		locationClient.setLocationListener(this);
		initOption();
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
		mHandler.sendEmptyMessage(0);
	}

	// 延时注册融云未读消息监听
	private void initdata() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 获取未读的消息
				RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
						mCountListener, Conversation.ConversationType.PRIVATE);
			}
		}, 500);
	}

	/**
	 * 切换Fragment
	 * 
	 * @param whichFragment
	 */
	public void changeFragment(int whichFragment) {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideAllFragments(transaction);
		switch (whichFragment) {
		case BUSINESSPAGE:
			if (businessFragemnt == null) {
				businessFragemnt = new BusinessFragemnt();
				transaction.add(R.id.main_content, businessFragemnt);
			} else {
				transaction.show(businessFragemnt);
			}
			break;

		case TEAMPAGE:
			if (!Mysharedpreference.content_pankong(MainActivity.this,
					"tishi_main", "mian")) {
				guide_one_view.setVisibility(View.VISIBLE);
			}

			if (teamPageFragemnt == null) {
				teamPageFragemnt = new TeamPageFragemnt();
				transaction.add(R.id.main_content, teamPageFragemnt);
			} else {
				transaction.show(teamPageFragemnt);
			}
			break;
		}
		transaction.commitAllowingStateLoss();
	}

	public void DissMiss(View v) {
		mMenu.closeMenu();
	}

	private int COLOR1 = Color.parseColor("#9B9B9B"); // 灰色
	private int COLOR2 = Color.parseColor("#4a4a4a"); // 深黑色
	private String userId = "";
	private String openKey = "";
	private String user_nickname = "";
	private String user_avatar_url = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_one_textview: // 引导1
			guide_one_view.setVisibility(View.GONE);
			Mysharedpreference.mysharedpreference(this, "tishi_main", "1",
					"mian");
			break;
		case R.id.guide_two_textview: // 引导2
			guide_one_view.setVisibility(View.GONE);
			Mysharedpreference.mysharedpreference(this, "tishi_main_2", "1",
					"mian");
			guide_two_view.setVisibility(View.GONE);
			break;
		case R.id.my_order_view: // 我的订单
			if ("".equals(userId)) {
				page_action = "order";
				Intent intent_orders = new Intent(MainActivity.this,
						RegisterActivityNew.class);
				startActivity(intent_orders);
				overridePendingTransition(R.anim.activity_open, 0);
			} else {
				if ("1".equals("" + Mysharedpreference.getstring(MainActivity.this,
								"login_info", "has_user_info"))) { // 如果不为1，跳转完善信息界面，为1跳转order界面
					Intent intentOders = new Intent(MainActivity.this,
							MyOrderActivity.class);
					startActivity(intentOders);
				} else {
					page_action = "order";
					Intent intent = new Intent(MainActivity.this,
							CompleteMessageActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.homepage_view: // 点击首页位置 恢复首页
			mMenu.torecovery();
			break;
		case R.id.view_toggleMenu:
			mMenu.toggle();
			break;
		case R.id.business_layout:
			busines_text.setTextColor(COLOR2);
			busines_view.setVisibility(View.VISIBLE);
			team_view.setVisibility(View.GONE);
			team_text.setTextColor(COLOR1);
			changeFragment(BUSINESSPAGE);
			break;
		case R.id.team_layout:
			team_text.setTextColor(COLOR2);
			team_view.setVisibility(View.VISIBLE);
			busines_view.setVisibility(View.GONE);
			busines_text.setTextColor(COLOR1);
			changeFragment(TEAMPAGE);
			break;
		case R.id.view_search: // 搜索
			Intent intentSearch = new Intent(MainActivity.this,
					SearchActivity.class);
			startActivity(intentSearch);
			break;
		case R.id.myaccount_img: // 头像
			getUserInfo();
			if (!"".equals(userId)) {
				if ("1".equals("" + Mysharedpreference.getstring(MainActivity.this,
								"login_info", "has_user_info"))) {
					Intent intentMyAccount = new Intent(MainActivity.this,
							MyAccountActivity.class);
					startActivityForResult(intentMyAccount, CODE_MYACCOUNT);
				} else {
					page_action = "account";
					Intent intent = new Intent(MainActivity.this,
							CompleteMessageActivity.class);
					startActivity(intent);
				}

			} else {
				page_action = "account";
				Intent intent = new Intent(MainActivity.this,
						RegisterActivityNew.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_open, 0);
			}

			break;
		case R.id.massage_view: // 消息
			if ("".equals(userId)) {
				page_action = "massage";
				Intent intentMassage = new Intent(MainActivity.this,
						RegisterActivityNew.class);
				startActivity(intentMassage);
				overridePendingTransition(R.anim.activity_open, 0);
			} else {
				if ("1".equals("" + Mysharedpreference.getstring(MainActivity.this,
								"login_info", "has_user_info"))) { // 如果不为1，跳转完善信息界面，为1跳转消息界面
					Intent intentmassage = new Intent(MainActivity.this,
							MyMessageActivity.class);
					intentmassage.putExtra("TEPY", "MainActivity");
					startActivityForResult(intentmassage, CODE_MY_MESSAGE);
				} else {
					page_action = "massage";
					Intent intent = new Intent(MainActivity.this,
							CompleteMessageActivity.class);
					startActivity(intent);
				}

			}
			break;
		case R.id.my_publish_view: // 我的发布
			if ("".equals(userId)) {
				page_action = "publish";
				Intent intentPublish = new Intent(MainActivity.this,
						RegisterActivityNew.class);
				startActivity(intentPublish);
				overridePendingTransition(R.anim.activity_open, 0);
			} else {
				if ("1".equals("" + Mysharedpreference.getstring(MainActivity.this,
								"login_info", "has_user_info"))) { // 如果不为1，跳转完善信息界面，为1跳转发布界面
					Intent intentPublis = new Intent(MainActivity.this,
							MyPublishActivity.class);
					startActivity(intentPublis);
				} else {
					page_action = "publish";
					Intent intent = new Intent(MainActivity.this,
							CompleteMessageActivity.class);
					startActivity(intent);
				}

			}
			break;
		case R.id.my_wallet_view: // 我的钱包
			if ("".equals(userId)) {
				page_action = "wallet";
				Intent intentWallet = new Intent(MainActivity.this,
						RegisterActivityNew.class);
				startActivity(intentWallet);
				overridePendingTransition(R.anim.activity_open, 0);
			} else {
				if ("1".equals("" + Mysharedpreference.getstring(MainActivity.this,
								"login_info", "has_user_info"))) { // 如果不为1，跳转完善信息界面，为1跳转钱包界面
					Intent intentMyWallet = new Intent(MainActivity.this,
							MyWalletActivity.class);
					startActivity(intentMyWallet);
				} else {
					page_action = "wallet";
					Intent intent = new Intent(MainActivity.this,
								CompleteMessageActivity.class);
					startActivity(intent);
				}
			}

			break;
		case R.id.setting_view: // 设置
			Intent intentSettings = new Intent(MainActivity.this,
					SettingActivity.class);
			startActivity(intentSettings);
			break;
		}
	}
	
	private void nextOperation(){
		if("1".equals("" + Mysharedpreference.getstring(MainActivity.this,
						"login_info", "has_user_info"))){
			switch (page_action) {
			case "massage": // 消息
					Intent intentmassage = new Intent(MainActivity.this,
							MyMessageActivity.class);
					intentmassage.putExtra("TEPY", "MainActivity");
					startActivityForResult(intentmassage, CODE_MY_MESSAGE);
				break;
			case "publish": // 我的发布
					Intent intentPublis = new Intent(MainActivity.this,
							MyPublishActivity.class);
					startActivity(intentPublis);
				break;
			case "wallet": // 我的钱包
					Intent intentMyWallet = new Intent(MainActivity.this,
							MyWalletActivity.class);
					startActivity(intentMyWallet);
				break;
				case "order": // 我的订单
					Intent intentOders = new Intent(MainActivity.this,
							MyOrderActivity.class);
					startActivity(intentOders);
				break;
				case "account": // 我的账户
					Intent intentMyAccount = new Intent(MainActivity.this,
							MyAccountActivity.class);
					startActivityForResult(intentMyAccount, CODE_MYACCOUNT);
				break;
				case "business_publish": //交易发布
					Intent intentPublish = new Intent(MainActivity.this,
								TransferPublishOneActivity.class);
					startActivity(intentPublish);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_MY_MESSAGE:
				messageRequest();
				break;
			case 10006:// 如果改变了附近的范围
				if (data != null)
					try {
						teamPageFragemnt.ChangeNearByDisplay(data);
					} catch (Exception e) {
					}
				break;
			case 50007: // 点赞数量变化
				if (data != null)
					try {
						teamPageFragemnt.ChangeLoveNum(data);
					} catch (Exception e) {
					}
				break;
			case 20001: // 登录
				teamPageFragemnt.LognToJumpActivity(20001);
				break;
			case 20006: // 登录后跳转提交订单
				mainJumpUtil.MainLognToJumpCommitOrderActivity(this);
				break;
			case 20004: // 登录
				teamPageFragemnt
						.LognToJumpActivity(20004);
				break;
			case 20005:// 寻问款登录
				mainJumpUtil.MainLognToJumpFindPublishActivity(this);
				break;
			case 20007:// 卖场款登录
				mainJumpUtil.MainLognToJumpProductPublishActivity(this);
				break;
			case 20008:// 买场登录
				mainJumpUtil.MainLognToJumpBuyPublishActivity(this);
				break;
			}
		}
	}

	private void hideAllFragments(FragmentTransaction transaction) {
		if (businessFragemnt != null) {
			transaction.hide(businessFragemnt);
		}
		if (teamPageFragemnt != null) {
			transaction.hide(teamPageFragemnt);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()
				&& event.getAction() != KeyEvent.ACTION_UP) {
			closeApp();
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	private static Boolean isExit = false;

	private void closeApp() {
		if (mMenu.IsOpen()) {
			mMenu.closeMenu();
		} else {
			if (isExit == false) {
				isExit = true;
				Toast.makeText(this, "再次点击点击退出应用", Toast.LENGTH_SHORT).show();
				Timer tExit = new Timer();
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);

			} else {
				RongIM.getInstance().disconnect(true);
				MobclickAgent.onKillProcess(this);
				Session.onKillProcess();
				Contant.LastUpDateTime = "";
				Contant.business_LastUpDateTime = "";
				finish();
			}
		}
	}

	/**
	 * 获取最新版本
	 */
	private void getVersion() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_type", "0");
		try {
			params.put("version", SystemUtils.getVersionName(mApplication));
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
				mApplication) {
			@Override
			public void reqSuccess(String result) {
				final Map<String, Object> map = JsonUtil.getMapForJson(result);
				if (!"0".equals(map.get("code") + "")) {
					settingMsg = true;
					ivSetting_dot.setVisibility(View.VISIBLE);
					String msg = "新版本：" + map.get("version") + "\n"
							+ map.get("description");
					String str;
					if ("-5".equals(map.get("code") + ""))
						str = "退出";
					else
						str = "取消";
					CustomDialog.Builder builder = new CustomDialog.Builder(
							MainActivity.this).setTitle("新版本更新").setMessage(msg)
							.setPositiveButton("马上更新",
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent service = new Intent(
													MainActivity.this,
													VersionService.class);
											startService(service);
											dialog.dismiss();
										}
									})
							.setNegativeButton(str,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
											if ("-5".equals(map.get("code")
													+ ""))
												System.exit(0);
										}
									});
					builder.create().show();
				} else {
					settingMsg = false;
					ivSetting_dot.setVisibility(View.GONE);
				}
			}

			@Override
			public void reqError(String error) {
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL
				+ "config/version", params, volleyRequest, "config/version");
	}

	/**
	 * 获取用户信息
	 */

	private void getMemberInfo() {
		getUserInfo();
		final Map<String, String> params = new HashMap<String, String>();
		String time = (System.currentTimeMillis() / 1000) + "";
		params.put("user_id", userId + "");
		params.put("uid", userId + "");
		params.put("timestamp", time);
		params.put("sign", MD5.encode(userId + time + openKey));
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
				mApplication) {
			@Override
			public void reqSuccess(String result) {
				Map<String, Object> map = JsonUtil.getMapForJson(result);
				if (JsonUtil.pasrseMessage(map, MainActivity.this)) {
					User_Name.setText(map.get("user_name") + "");
					String img = map.get("head_icon_url") + "";
					if (!(StringUtils.isEmpty(img)))
						mApplication.imageLoader.displayImage(img,
								myaccount_img, optionsImage);

				}
			}

			@Override
			public void reqError(String error) {
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "user/userinfo",
				params, volleyRequest, "getuserinfomain");
	}

	private void setUserInfo() {
		if (!StringUtils.isEmpty(user_nickname))
			User_Name.setText(user_nickname);
		else {
			userId = Mysharedpreference.getstring(MainActivity.this,
					"login_info", "user_id");
			if (!StringUtils.isEmpty(userId)) {
				if (!"1".equals("" + Mysharedpreference.getstring(
								MainActivity.this,
								"login_info", "has_user_info"))) {
					User_Name.setText("请完善信息");
				}
			}
		}
		if (!StringUtils.isEmpty(user_avatar_url))
			mApplication.imageLoader.displayImage(user_avatar_url,
					myaccount_img, optionsImage);
	}

	private void getUserInfo() {
		userId = Mysharedpreference.getstring(MainActivity.this,
				"login_info", "user_id");
		openKey = Mysharedpreference.getstring(MainActivity.this,
				"login_info", "open_key");
		user_nickname = Mysharedpreference.getstring(MainActivity.this,
				"login_info", "user_nickname");
		user_avatar_url = Mysharedpreference.getstring(MainActivity.this,
				"login_info", "user_avatar_url");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (isChange) {
			getMemberInfo();
			isChange = false;
		}
		if(IsRun)
			Todetail();
		else
			IsRun = true;
		getUserInfo();
		if (!"".equals(userId)) { // 如果账号不为空，就获取后台的数据
			setUserInfo();
			messageRequest();
			initdata(); // 注册融云未读消息监听
		} else {
			comments = 0;
			lovers = 0;
			fans = 0;
			notifys = 0;
			RongIMcount = 0;
			showMainRedDot();
			ivMymesg_dot.setVisibility(View.GONE);
		}
		if((!StringUtils.isEmpty(userId)) && !"".equals(page_action)){ // 调整回界面如果是hasuser为1
			nextOperation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 个人中心红点
	 */
	private void showMainRedDot() {
		if (StringUtils.isEmpty(userId))
			RongIMcount = 0;
		if (settingMsg || lovers + fans + comments + notifys + RongIMcount > 0)
			ivMessageDot.setVisibility(View.VISIBLE);
		else
			ivMessageDot.setVisibility(View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 统计点赞，评论，关注信息
	 */
	private void messageRequest() {
		Map<String, String> params = new HashMap<String, String>();
		String time = (System.currentTimeMillis() / 1000) + "";
		params.put("uid", userId + "");
		params.put("timestamp", time);
		params.put("sign", MD5.encode(userId + time + openKey));
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
				mApplication) {
			@Override
			public void reqSuccess(String result) {
				Map<String, Object> map = JsonUtil.getMapForJson(result);

				if (JsonUtil.pasrseMessage(map, MainActivity.this)) {
					if (map.get("newly_comment_nums") != null)
						comments = Integer.parseInt(map.get("newly_comment_nums")
								+ "");
					if (map.get("newly_love_nums") != null)
						lovers = Integer.parseInt(map.get("newly_love_nums") + "");
					if (map.get("newly_follower_nums") != null)
						fans = Integer
								.parseInt(map.get("newly_follower_nums") + "");
					if (map.get("newly_passcheck_nums") != null)
						notifys = Integer.parseInt(map.get("newly_passcheck_nums")
								+ "");
					if (StringUtils.isEmpty(userId))
						RongIMcount = 0;
					if (comments + lovers + fans + notifys + RongIMcount > 0) {
						ivMymesg_dot.setVisibility(View.VISIBLE);
					} else {
						ivMymesg_dot.setVisibility(View.GONE);
					}
					showMainRedDot();
				}

			}

			@Override
			public void reqError(String error) {
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "message/info",
				params, volleyRequest, "message/infomain");
	}

	// 接受推送消息并显示
	private void massageShow() {
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (msg.extra != null) {
							if ("1".equals(msg.extra.get("login")))
								moreDeviceLogin(msg.custom);
							else {
								if (!StringUtils.isEmpty(msg.extra
										.get("newly_comment_nums"))) {
									comments = Integer.parseInt(""
											+ msg.extra.get("newly_comment_nums"));
								}
								if (!StringUtils.isEmpty(msg.extra
										.get("newly_love_nums"))) {
									lovers = Integer.parseInt(""
											+ msg.extra.get("newly_love_nums"));
								}
								if (!StringUtils.isEmpty(msg.extra
										.get("newly_follower_nums"))) {
									fans = Integer.parseInt(""
											+ msg.extra.get("newly_follower_nums"));
								}
								if (!StringUtils.isEmpty(msg.extra
										.get("newly_passcheck_nums"))) {
									notifys = Integer.parseInt(""
											+ msg.extra.get("newly_passcheck_nums"));
								}
								if (StringUtils.isEmpty(userId))
									RongIMcount = 0;
								if (comments + lovers + fans + notifys
										+ RongIMcount > 0) {
									ivMymesg_dot.setVisibility(View.VISIBLE);
								} else {
									ivMymesg_dot.setVisibility(View.GONE);
								}
								Toast.makeText(MainActivity.this, msg.custom,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		};
		PushAgent.getInstance(mApplication).setMessageHandler(messageHandler);
	}

	/**
	 * 在其它设备进行登录
	 * 
	 * @param msg
	 */
	public void moreDeviceLogin(String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this)
				.setTitle("温馨提示").setMessage(msg)
				.setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						InterfaceUtils.logout(MainActivity.this);
					}
				})
				.setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intentLog = new Intent(MainActivity.this,
								RegisterActivityNew.class);
						startActivity(intentLog);
						overridePendingTransition(R.anim.activity_open, 0);
					}
				});
		builder.create().show();
	}

	/**
	 * 连接融云服务器
	 * 
	 * @param token
	 */
	public void connect(String token) {
		if (getApplicationInfo().packageName.equals(SystemUtils
				.getCurProcessName(getApplicationContext()))) {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					MyToast.showToast(MainActivity.activity, "聊天登陆过期，请重新的登入");
				}

				@Override
				public void onSuccess(String userid) {
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
				}
			});
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			Message msg = mHandler.obtainMessage();
			msg.obj = aMapLocation;
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

	private void initOption() {
		locationOption.setNeedAddress(true);
	}

	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1: // 位置改变
				AMapLocation loc = (AMapLocation) msg.obj;
				Locprovince = loc.getProvince().replace("省", "");
				Loccity = loc.getCity().replace("市", "");
				Contant.lng = loc.getLongitude() + "";
				Contant.lat = loc.getLatitude() + "";
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	private boolean IsRun = false;

	/**
	 * 根据Contant.host跳转到对应界面
	 * 
	 */
	private void Todetail() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				if ("explore".equals(Contant.host)) { // 跳转到探险界面
					Intent intent = new Intent(MainActivity.this,
							TeamPageDetailActivity.class);
					intent.putExtra("transaction_id", Contant._id);
					startActivity(intent);
				} else if ("product".equals(Contant.host)) {
					switch (Contant._type) {
					case "1": // 买
						Intent intent1 = new Intent(MainActivity.this,
								WantBuyDetailActivity.class);
						intent1.putExtra("transaction_id", Contant._id);
						startActivity(intent1);
						break;
					case "2":// 卖
						Intent intent2 = new Intent(MainActivity.this,
								WantSellDetailActivity.class);
						intent2.putExtra("transaction_id", Contant._id);
						startActivity(intent2);
						break;
					}
				} else if ("productCreate".equals(Contant.host)) { // 去发布界面
					Intent intent5 = new Intent(MainActivity.this,
							TransferPublishOneActivity.class);
					startActivity(intent5);
				} else if ("exploreCreate".equals(Contant.host)) {
					Intent intentFindPublish = new Intent(MainActivity.this,
							TeamPublishActivity.class);
					startActivity(intentFindPublish);
				} else if ("trade".equals(Contant.host)) { // 去交易详情
					Intent intentTrede = new Intent(MainActivity.this,
							CommitOrderActivity.class);
					intentTrede.putExtra("transaction_id", Contant._id);
					startActivity(intentTrede);
				} else if ("personalCenter".equals(Contant.host)) { // 个人主页
					InterfaceUtils.toMyAccount(MainActivity.this, Contant._id);
				}
				Contant._id = "";
				Contant._type = "";
				Contant.host = "";
			}
		});
		t.start();

		if (Contant.OtherFiring) { // 推送跳转使
			mainJumpUtil.JumpActivity(
					getIntent().getStringExtra("key"),
					getIntent().getStringExtra("id"),
					this,
					getIntent().getStringExtra("type"));
			Contant.OtherFiring = false;
		}
	}

	@Override
	protected void onNewIntent(Intent newintent) {
		super.onNewIntent(newintent);
		setIntent(newintent);
		toOtherPage(newintent);
	}

	// 根据launchBundle中的flag跳转到对应页面
	private void toOtherPage(Intent data) {
		Bundle data_bundle;
		data_bundle = data.getBundleExtra("launchBundle");
		if (data_bundle != null) {
			Intent intent_new = null;
			if("MyMessageActivity".equals(data_bundle
					.getString("flag"))){
				intent_new = new Intent(MainActivity.this,
						MyMessageActivity.class);
			}else if("TeamPageDetailActivity".equals(data_bundle
					.getString("flag"))){
				intent_new = new Intent(MainActivity.this,
						TeamPageDetailActivity.class);
			}else if("WantBuyDetailActivity".equals(data_bundle
					.getString("flag"))){
				intent_new = new Intent(MainActivity.this,
						WantBuyDetailActivity.class);
			}else if("WantSellDetailActivity".equals(data_bundle
					.getString("flag"))){
				intent_new = new Intent(MainActivity.this,
						WantSellDetailActivity.class);
			}else if("BannerActivity".equals(data_bundle
					.getString("flag"))){
				intent_new = new Intent(MainActivity.this,
						BannerActivity.class);
			}else if("MyCommentsActivity".equals(data_bundle
					.getString("flag"))){
				intent_new = new Intent(MainActivity.this,
						MyCommentsActivity.class);
			}else if("LoversActivity".equals(data_bundle
					.getString("flag"))){
				intent_new = new Intent(MainActivity.this,
						LoversActivity.class);
			}else if("NotifyActivity".equals(data_bundle
					.getString("flag"))){
				intent_new = new Intent(MainActivity.this,
						NotifyActivity.class);
			}
			intent_new.putExtra("launchBundle", data_bundle);
			startActivity(intent_new);
		}
		mainDateCachesUtil.ToWebPage(MainActivity.this, app_boot_url);
		app_boot_url = "";
	}
	/**
	 * 获取缓存并存储
	 * 
	 * @param data_version
	 */
	public void GetCaches(String data_version) {
		String data_version_str = data_version;
		String shared_data_version_str = Mysharedpreference.getstring(
				MainActivity.this, "data_version", "data_version");
		if (StringUtils.isEmpty(shared_data_version_str)
				|| !data_version_str.equals(shared_data_version_str)) {
			mainDateCachesUtil.GetCachesRequest();
			if (!StringUtils.isEmpty(data_version_str))
				Mysharedpreference.mysharedpreference(MainActivity.this,
						"data_version", data_version_str, "data_version");

		}
	}

	/**
	 * 判断,本地有没有这些图片 没有 -- 下载
	 * 
	 * @param ImgPath
	 */
	public void GetWaitImageFile(String ImgPath, String app_boot_url) {
		mainDateCachesUtil.DownLoaderImg(ImgPath, app_boot_url);
	}
}
