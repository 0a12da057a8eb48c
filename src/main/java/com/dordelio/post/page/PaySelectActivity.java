/*
 * Lets the user pay for an order through one of two channels and counts down the time left to pay.
 * Tapping a channel posts trade_id, the channel code and a signed timestamp to trade/pay/create.
 * The returned charge is handed to Pingpp, and its outcome comes back through onActivityResult.
 * The channel views ignore taps from the moment a request starts until a failure, an error or a
 * payment result restores them. The countdown runs in handler over minute and second, pauses in
 * onStop and resumes in onRestart; leaving by back asks for confirmation first.
 */
package com.dordelio.post.page;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pingplusplus.android.Pingpp;
import com.pingplusplus.android.PingppLog;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.page.Fragemnt.BusinessFragemnt;
import com.dordelio.post.utils.CustomDialog;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.HashMap;
import java.util.Map;

public class PaySelectActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Channel codes sent as payment_type.
	 */
	private static final String CHANNEL_ALIPAY = "1";//支付宝
	private static final String CHANNEL_WECHAT = "2";//微信

	private ImageView ivBack;
	// 设置自定义字体
	private Typeface mytypeface;
	private View viewAlipay, viewWx;
	// 支付通道
	private TextView tv_alipay_zt, tv_wx_zt, tv_pay_time;
	private BaseApplication mApplication;
	private String userId="", openKey="";

	// 15分钟后订单失效

	private int second = 59, minute = 14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_select);
		PingppLog.DEBUG = true;
		initView();
		// 开始定时
		handler.sendEmptyMessageDelayed(1, 1000);
	};
	@Override
	protected void onStop() {
		super.onStop();
		// Removing the queued tick stops the countdown while the screen is not visible.
		handler.removeMessages(1);
	};
	@Override
	protected void onRestart() {
		super.onRestart();
		// The text is hidden only after the countdown reaches zero, so an expired countdown is not
		// restarted; removing first keeps a single chain of ticks.
		if (tv_pay_time.getVisibility() == View.VISIBLE) {
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	};

	/**
	 * Set from the create response and passed to PayResultActivity after a successful payment;
	 * stays "" if no charge was created.
	 */
	private String payment_id = "";

	private void initView() {
		mApplication = (BaseApplication)getApplication();
		userId = Mysharedpreference.getstring(PaySelectActivity.this, "login_info", "user_id");
		openKey = Mysharedpreference.getstring(PaySelectActivity.this, "login_info", "open_key");

		ivBack = (ImageView) findViewById(R.id.iv_back);
		viewAlipay = findViewById(R.id.view_alipay);
		viewWx = findViewById(R.id.view_wx);

		tv_alipay_zt = (TextView) findViewById(R.id.tv_alipay_zt);
		tv_wx_zt = (TextView) findViewById(R.id.tv_wx_zt);
		tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);

		ivBack.setOnClickListener(this);
		viewAlipay.setOnClickListener(this);
		viewWx.setOnClickListener(this);
		// 引入自定义的字体
		mytypeface = MYTypeface.myTypeface(getApplicationContext());
		tv_alipay_zt.setTypeface(mytypeface);
		tv_wx_zt.setTypeface(mytypeface);
		// expires_in is whole seconds. Example: "900" gives minute 15 and second 0, so the first
		// tick shows 15 minutes 0 seconds.
		if(!StringUtils.isEmpty(getIntent().getStringExtra("expires_in"))){
			int expires_in = Integer.parseInt(getIntent().getStringExtra("expires_in"));
			minute = expires_in/60;
			second = expires_in%60;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.view_alipay:
				paymentRequest(CHANNEL_ALIPAY);
				break;
			case R.id.view_wx:
				paymentRequest(CHANNEL_WECHAT);
				break;
			default:
				break;
		}
	}

	/**自定义支付通道界面的返回*/
	@Override
	public void onBackPressed() {
		// super is not called, so back never leaves directly; only the confirm button closes the
		// screen.
		new CustomDialog.Builder(PaySelectActivity.this)
				.setTitle("确认放弃支付？")
				.setMessage("15分内未支付，系统将取消订单。")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Confirming closes the order screens held in static fields and
								// opens a fresh OrderDetailActivity for the same trade_id, so the
								// unpaid order is shown next.
								if(WantSellDetailActivity.activity!=null) {
									WantSellDetailActivity.activity.finish();
								}
								if (CommitOrderActivity.activity != null) {
									CommitOrderActivity.activity.finish();
								}
								if(OrderDetailActivity.activity!=null){
									OrderDetailActivity.activity.finish();
								}
								Intent intent=new Intent(PaySelectActivity.this,OrderDetailActivity.class);
								intent.putExtra("trade_id", getIntent().getStringExtra("trade_id"));
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
	
							}
						}).create().show();

	}

	// 倒计时
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Shows the current value, then steps down one second. Example: 1 minute 0 seconds
				// is shown and becomes 0 minutes 59 seconds. At 0 minutes 0 seconds no further
				// tick is posted and the text is hidden.
				tv_pay_time.setText("支付剩余时间:" + minute + "分" + second + "秒");
				if (second > 0) {
					second--;
					handler.sendEmptyMessageDelayed(1, 1000);
				} else if (minute > 0) {
					minute--;
					second = 59;
					handler.sendEmptyMessageDelayed(1, 1000);
				} else {
					// 支付时间已过
					tv_pay_time.setVisibility(View.GONE);
					Toast.makeText(PaySelectActivity.this, "支付时间已过，请重新提交订单！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void paymentRequest(String channel){
		// Clearing the listeners stops a repeated tap from sending a second request; every outcome
		// below puts them back.
		viewAlipay.setOnClickListener(null);
		viewWx.setOnClickListener(null);
		Map<String, String> volleyparams = new HashMap<>();
		String time_stamp = ""+System.currentTimeMillis()/1000;
		volleyparams.put("trade_id",getIntent().getStringExtra("trade_id"));
		volleyparams.put("payment_type",""+channel);
		volleyparams.put("uid",""+userId);
		volleyparams.put("timestamp",time_stamp);
		// Signed like the other requests: the MD5 of user id, this timestamp and openKey joined in
		// that order.
		volleyparams.put("sign", MD5.encode(userId+time_stamp+openKey));

		VolleyHandler<String> paymentHand = new VolleyHandler<String>(mApplication) {
			@Override
			public void reqSuccess(String json) {
				System.out.println("===payment:"+json);
				Map<String, Object> map = JsonUtil.getMapForJson(json);
				if (JsonUtil.pasrseMessage(map,PaySelectActivity.this)){
					//获取payment_id
					payment_id=""+map.get("payment_id");
					String payment_charge=""+map.get("payment_charge");
					// Pingpp opens the payment client for this charge; its result arrives in
					// onActivityResult with REQUEST_CODE_PAYMENT.
					Pingpp.createPayment(PaySelectActivity.this, payment_charge);
				} else {
					viewAlipay.setOnClickListener(PaySelectActivity.this);
					viewWx.setOnClickListener(PaySelectActivity.this);
				}
			}
			@Override
			public void reqError(String error) {
				viewAlipay.setOnClickListener(PaySelectActivity.this);
				viewWx.setOnClickListener(PaySelectActivity.this);
			}
		};

		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New+"trade/pay/create",
				volleyparams,paymentHand,"trade/pay/create");
	}

	/**
	 * onActivityResult 获得支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The listeners are restored on every return, whatever the result, so the user can pick a
		// channel again.
		viewAlipay.setOnClickListener(this);
		viewWx.setOnClickListener(this);
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				// data is read only when resultCode is RESULT_OK. result is checked against the
				// strings below, and any other value shows errorMsg and extraMsg.
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
				Log.d("post", "Pay--onActivityResult: " + errorMsg+"==="+extraMsg);
				System.out.println("Pay--onActivityResult: " + errorMsg+"==="+extraMsg);
				if ("success".equals(result)) {
					// On success the earlier order screens are closed and change flags are set on
					// BusinessFragemnt, MyOrderActivity and, when one is open,
					// OrderDetailActivity.
					Mysharedpreference.mysharedpreference(PaySelectActivity.this,"pay_status",  "1", "result");
					Intent intent = new Intent(PaySelectActivity.this, PayResultActivity.class);
					intent.putExtra("trade_id", getIntent().getStringExtra("trade_id"));
					intent.putExtra("payment_id",payment_id);
					startActivity(intent);
					finish();
					//关闭掉当前一系列界面
					if (CommitOrderActivity.activity != null) {
						CommitOrderActivity.activity.finish();
					}
					if(WantSellDetailActivity.activity!=null) {
						WantSellDetailActivity.activity.finish();
					}
					BusinessFragemnt.ischange = true;
					if (OrderDetailActivity.activity != null){
						OrderDetailActivity.isChange = true;
					}
					MyOrderActivity.isChange=true;
				} else if ("fail".equals(result)) {
					Toast.makeText(PaySelectActivity.this, "支付失败，请重试！", Toast.LENGTH_SHORT).show();
				} else if ("cancel".equals(result)) {
					Toast.makeText(PaySelectActivity.this, "支付已取消", Toast.LENGTH_SHORT).show();
				} else if ("invalid".equals(result)) {
					Toast.makeText(PaySelectActivity.this, "支付客户端未安装", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PaySelectActivity.this,errorMsg+extraMsg,Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
