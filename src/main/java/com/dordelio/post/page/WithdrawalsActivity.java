/*
 * Android screen that collects a withdrawal amount, real name and Alipay account, checks them
 * against the wallet balance passed in the launching Intent's "purse_balance" extra, and posts
 * them to the "personal/purse/cash/sms" endpoint. The submit button is made unclickable on tap and
 * made clickable again on a failed check or when the server replies. Saved login values from
 * "login_info" are used to sign the request. A successful reply opens PhoneVerifyActivity,
 * carrying the entered values as extras.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class WithdrawalsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate, so it refers to the most recently created instance of this screen.
     */
    public static WithdrawalsActivity activity;
    private BaseApplication mApplication;

    private ImageView ivBack;
    private TextView tvSubmit;//提交
    private TextView tv_alipay_zt;//支付宝图标
    private EditText etMoney;//提现金额
    private EditText etName;//提现姓名
    private EditText etAccount;//提现账号

    private String phone = "";
    private String userId = "";
    private String openKey = "";
    private Typeface mytypeface;//图标字库
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        activity = this;
        initView();
    }
    private void initView() {
        mApplication = (BaseApplication) getApplication();
        // These three login values are read once here and reused by smsRequest for the uid and
        // signature.
        userId = Mysharedpreference.getstring(this,"login_info","user_id");
        openKey = Mysharedpreference.getstring(this,"login_info","open_key");
        phone = Mysharedpreference.getstring(this,"login_info","phone");
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tv_alipay_zt = (TextView) findViewById(R.id.tv_alipay_zt);
        etMoney = (EditText) findViewById(R.id.et_money);
        etName = (EditText) findViewById(R.id.et_name);
        etAccount = (EditText) findViewById(R.id.et_account);

        ivBack.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        mytypeface = MYTypeface.myTypeface(getApplicationContext());
        tv_alipay_zt.setTypeface(mytypeface);

        // Missing extra defaults to 0; a double concatenates with a decimal part, so a balance of
        // 50 shows as "50.0".
        String amount =  getIntent().getDoubleExtra("purse_balance",0)+"";
        etMoney.setHint("最多可提现" + amount + "元");
    }

    @Override
    public void onClick(View view) {
        // Taps that CommonUtils reports as a fast double click are ignored entirely.
        if(!CommonUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.iv_back:
                    WithdrawalsActivity.this.onBackPressed();
                    break;
                case R.id.tv_submit:
                    // Disabled before validation so a second tap cannot send a duplicate request;
                    // each failing check below re-enables it, and on success it stays disabled
                    // until reqSuccess or reqError runs.
                    tvSubmit.setClickable(false);
                    if (dataVerify()) {
                        smsRequest();
                    }
                    break;
            }
        }
    }
    /**
     * sdkMethod:数据验证
     * return boolean
     */
    private boolean dataVerify() {
        // Checks run in order and only the first failure is shown. Example with balance 50: "abc"
        // fails the number check, "60" exceeds the balance, "5" is under the 10 minimum, and "20"
        // passes on to the name and account checks.
        boolean b = false;
        double purse_balance = getIntent().getDoubleExtra("purse_balance",0);//可提现金额
        String moneyStr = etMoney.getText().toString();
        String name = etName.getText().toString();
        String account = etAccount.getText().toString();

        if(StringUtils.isEmpty(moneyStr) || !isNumber(moneyStr)){
            Toast.makeText(this,"请输入提现金额",Toast.LENGTH_SHORT).show();
            tvSubmit.setClickable(true);
        }else if(Double.compare(purse_balance,Double.parseDouble(moneyStr)) < 0){
            Toast.makeText(this,"提现金额超过钱包余额",Toast.LENGTH_SHORT).show();
            tvSubmit.setClickable(true);
        }else if(Double.parseDouble(moneyStr) < 10){
            Toast.makeText(this,"提现金额不低于10元",Toast.LENGTH_SHORT).show();
            tvSubmit.setClickable(true);
        }else if(StringUtils.isEmpty(name)){
            Toast.makeText(this,"请输入真实姓名",Toast.LENGTH_SHORT).show();
            tvSubmit.setClickable(true);
        }else if(name.length() < 2){
            Toast.makeText(this,"真实姓名至少两个字",Toast.LENGTH_SHORT).show();
            tvSubmit.setClickable(true);
        }else if(StringUtils.isEmpty(account)){
            Toast.makeText(this,"请输入支付宝账号",Toast.LENGTH_SHORT).show();
            tvSubmit.setClickable(true);
        }else{
            b = true;
        }
        return b;
    }

    /**
     * Accepts anything Double.parseDouble accepts, so the same parse in dataVerify cannot throw
     * afterwards.
     */
    private boolean isNumber(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
    /**
     * sdkMethod:验证码请求
     * return void
     */
    private void smsRequest() {
        // Loading view is dismissed in both callbacks.
        mApplication.baseViewLoadingshow(this);
        final String balance = etMoney.getText().toString();
        final String fullname = etName.getText().toString();
        final String account = etAccount.getText().toString();

        Map<String, String> params = new HashMap<String, String>();
        // Unix time in seconds, also used in the signature.
        String time = System.currentTimeMillis() / 1000 + "";
        double amount = 0;
        // Amount is sent in hundredths with no decimals: "12.5" becomes 1250.0 and is formatted as
        // "1250".
        DecimalFormat df = new DecimalFormat("######0");
        if(!StringUtils.isEmpty(balance)){
            amount = Double.parseDouble(balance);
            amount = amount * 100;
        }
        params.put("purse_cash_balance","" + df.format(amount));
        params.put("purse_cash_fullname",fullname);
        params.put("purse_cash_type","1");//提现方式  1：支付宝

        params.put("purse_cash_account",account);
        params.put("uid", userId + "");
        params.put("timestamp", time);
        // Signature is the MD5 of uid, timestamp and open key joined with no separator.
        params.put("sign", MD5.encode(userId + time + openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {

            @Override
            public void reqSuccess(String result) {
                System.out.println("===1111"+result);
                tvSubmit.setClickable(true);
                mApplication.baseViewLoadingdismiss();
                // JsonUtil.pasrseMessage decides from the parsed reply whether the request
                // succeeded; only then does the verification screen open.
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                if (JsonUtil.pasrseMessage(map, WithdrawalsActivity.this)) {
                    Intent intent = new Intent(WithdrawalsActivity.this,PhoneVerifyActivity.class);
                    // Passes the amount as the string the user typed, not the scaled value sent to
                    // the server.
                    intent.putExtra("purse_cash_balance",balance);//提现余额
                    intent.putExtra("purse_cash_fullname",fullname);//提现真实姓名
                    intent.putExtra("purse_cash_account",account);//提现支付宝账号
                    startActivity(intent);
                }
            }

            @Override
            public void reqError(String s) {
                mApplication.baseViewLoadingdismiss();
                tvSubmit.setClickable(true);
            }
        };
        // Endpoint path also serves as the request tag.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "personal/purse/cash/sms", params, volleyRequest, "personal/purse/cash/sms");
    }
}
