/*
 * Second step of a cash withdrawal: the user enters an SMS code, and it is sent to the
 * personal/purse/cash endpoint with the amount, name and account passed in the launching Intent.
 * The stored login info supplies uid, phone and openKey. Every request is signed with MD5 of uid,
 * then the seconds timestamp, then openKey. A Handler-driven 60-second countdown locks the resend
 * button when the page opens and after each successful resend by smsRequest. On a successful
 * withdrawal the screen finishes, closes the withdrawal form through its static reference and asks
 * the wallet screen to reload its balance.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 短信验证页面
 */
public class PhoneVerifyActivity extends Activity implements View.OnClickListener {
    private ImageView ivBack;//返回
    private TextView tvComplete;//完成
    private BaseApplication mApplication;
    private TextView tvPhone;//手机号
    private TextView tvVerify;//获取验证码
    private EditText etVerify;//输入验证码

    private String phone = "";//手机号
    private String userId = "";
    private String openKey = "";

    /**
     * Seconds left before a new code may be requested. It is set and read only on the main thread,
     * by initView, smsRequest's success callback and handler.
     */
    private int second;//倒计时
    /**
     * Countdown tick for message 1. Each tick lowers second and reposts itself one second later,
     * so from 60 the label reads 59s, 58s … 0s. The tick after 0s restores the label and makes the
     * button clickable again, about 61 seconds in all.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if(second>0) {
                    second--;
                    tvVerify.setText(second+"s");
                    handler.sendEmptyMessageDelayed(1,1000);
                }else{
                    tvVerify.setText("获取验证码");
                    tvVerify.setClickable(true);
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);
        initView();
    }

    private void initView(){
        mApplication = (BaseApplication)getApplication();
        userId = Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = Mysharedpreference.getstring(this, "login_info", "open_key");
        phone = Mysharedpreference.getstring(this, "login_info", "phone");

        ivBack = (ImageView)findViewById(R.id.iv_back);
        tvComplete = (TextView)findViewById(R.id.tv_complete);
        tvPhone = (TextView)findViewById(R.id.tv_phone);
        tvVerify = (TextView)findViewById(R.id.tv_get_verify);
        etVerify = (EditText)findViewById(R.id.et_verify);

        ivBack.setOnClickListener(this);
        tvComplete.setOnClickListener(this);
        tvVerify.setOnClickListener(this);
        tvPhone.setText("短信验证码已发送到"+phone);
        // The page opens with resend locked and the countdown running, matching the label that
        // says a code was already sent to the phone.
        tvVerify.setClickable(false);
        second=60;
        handler.sendEmptyMessageDelayed(1,1000);
    }

    @Override
    public void onClick(View view) {
        // Clicks that CommonUtils.isFastDoubleClick() flags are dropped before any branch runs, so
        // a quick double tap does not fire two requests.
        if (CommonUtils.isFastDoubleClick())
            return;

        switch (view.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_get_verify:
                smsRequest();
                break;
            case R.id.tv_complete:
                String verifyCode = etVerify.getText().toString();
                if (StringUtils.isEmpty(verifyCode)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a length floor is checked here: "123" is rejected, while "1234" or anything
                // longer goes to the server.
                if (verifyCode.length() < 4) {
                    Toast.makeText(this, "验证码格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                cashRequest();
                break;

        }
    }

    //获取验证码
    private void smsRequest(){
        mApplication.baseViewLoadingshow(this);
        Map<String, String> params = new HashMap<String, String>();
        // Unix time in whole seconds, as text. The same string goes into both the timestamp field
        // and the signature, so they always agree.
        String time = (System.currentTimeMillis() / 1000) + "";
        params.put("uid", userId + "");
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String result) {
                System.out.println("==="+"1111"+result);
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                if (JsonUtil.pasrseMessage(map, PhoneVerifyActivity.this)) {
                    String s = map.get("sms_code") + "";
                    // A fresh code restarts the countdown at 60. removeMessages(1) cancels the
                    // tick already queued, so two tick chains never run together and count down
                    // twice per second.
                    tvVerify.setClickable(false);
                    second=60;
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1,1000);
                }
            }


            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
                // On a request error the button is unlocked so the user can ask for a code again
                // at once.
                tvVerify.setClickable(true);
            }

        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "personal/purse/cash/sms", params, volleyRequest, "personal/purse/cash/sms");
    }

    //提现
    private void cashRequest(){
        mApplication.baseViewLoadingshow(this);
        Map<String, String> params = new HashMap<String, String>();
        String time = (System.currentTimeMillis() / 1000) + "";
        // The balance extra is multiplied by 100 and formatted with no decimals: "12.5" becomes
        // 1250.0 and is sent as "1250". A missing or empty extra sends "0".
        DecimalFormat df = new DecimalFormat("######0");
        double amount = 0;
        if (!StringUtils.isEmpty(getIntent().getStringExtra("purse_cash_balance"))) {
            amount = Double.parseDouble(getIntent().getStringExtra("purse_cash_balance")) * 100;
        }
        params.put("purse_cash_balance", df.format(amount) + "");
        params.put("purse_cash_fullname", getIntent().getStringExtra("purse_cash_fullname"));
        params.put("purse_cash_type", "1");
        params.put("purse_cash_account", getIntent().getStringExtra("purse_cash_account"));
        params.put("sms_code", etVerify.getText().toString());
        params.put("uid", userId + "");
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String result) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                if (JsonUtil.pasrseMessage(map, PhoneVerifyActivity.this)) {
                    Toast.makeText(PhoneVerifyActivity.this, "提现成功", Toast.LENGTH_SHORT).show();
                    // The other two screens are reached through static fields, and each is used
                    // only when its field is non-null. The withdrawal form is closed and the
                    // wallet refetches its balance through purseRequest.
                    PhoneVerifyActivity.this.finish();
                    if (WithdrawalsActivity.activity != null) {
                        WithdrawalsActivity.activity.finish();
                    }
                    if (MyWalletActivity.activity != null) {
                        MyWalletActivity.activity.purseRequest();
                    }

                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
                // Only request errors land here. A reply whose pasrseMessage check fails goes
                // through reqSuccess instead, shows no success toast and leaves the screen open.
                Toast.makeText(PhoneVerifyActivity.this, "提现失败", Toast.LENGTH_SHORT).show();
            }

        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "personal/purse/cash", params, volleyRequest, "personal/purse/cash");
    }
}
