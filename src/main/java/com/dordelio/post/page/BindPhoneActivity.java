/*
 * Binds a phone number to a login whose weixin_* tokens arrive as intent extras. Tapping
 * tv_get_verify checks the number and calls RegisterRequest, which posts the number with the
 * tokens and starts a 60-second countdown when the server accepts the request. Tapping tv_complete
 * checks both fields through initData, then calls smsCodeValidate, which posts the code, tokens
 * and device details. On success it stores the returned login data under "login_info", opens the
 * profile-completion screen if needed, and closes the registration screen and this one.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.KeyBoardUtils;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.TimeCountdown;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone, et_verify_code;
    private TextView head_text, tv_get_verify, head_back, tv_complete, tv_mobile_zt, tv_verify_zt;
    /**
     * phone and verify_code are re-read from the input fields on every click, so they always
     * reflect what was last submitted.
     */
    private String phone;
    private String verify_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initView();
    }
    private void initView(){
        head_text = (TextView) findViewById(R.id.head_text);
        head_back = (TextView) findViewById(R.id.head_back);
        tv_mobile_zt = (TextView) findViewById(R.id.tv_mobile_zt);
        tv_verify_zt = (TextView) findViewById(R.id.tv_verify_zt);
        tv_get_verify = (TextView) findViewById(R.id.tv_get_verify);
        tv_complete = (TextView) findViewById(R.id.tv_complete);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);

        MYTypeface.myTypeface(this,head_back,tv_mobile_zt,tv_verify_zt);
        head_text.setText("绑定手机号");

        head_back.setOnClickListener(this);
        tv_get_verify.setOnClickListener(this);
        tv_complete.setOnClickListener(this);

        KeyBoardUtils.openKeybord(this,et_phone);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Focus jumps to the code field only when the length is exactly 11; text longer
                // than 11 characters does not move focus.
                if (et_phone.getText().length() == 11){
                    et_verify_code.requestFocus();
                }
            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify:
                phone = et_phone.getText().toString();
                // Only an empty number or one shorter than 11 characters is rejected. Longer input
                // and non-digits pass through to the server, so "12345" is refused while a
                // 12-digit entry is sent.
                if (StringUtils.isNullOrEmpty(phone)) {
                    Toast.makeText(BindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (phone.length() < 11) {
                    Toast.makeText(BindPhoneActivity.this, "手机号输入有误！", Toast.LENGTH_SHORT).show();
                    break;
                }
                RegisterRequest(phone);
                break;
            case R.id.tv_complete:
                //关闭键盘
                KeyBoardUtils.closeKeybord(BindPhoneActivity.this, et_verify_code);

                // initData re-reads both fields, so the request below uses exactly the values it
                // checked.
                if (initData()) {
                    smsCodeValidate(et_phone.getText().toString(), et_verify_code.getText().toString());
                }
                break;
            case R.id.head_back:
                BindPhoneActivity.this.onBackPressed();
                break;

            default:
                break;
        }
    }

    // 获取验证码请求
    private void RegisterRequest(String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("user_mobile", phone);
        // An absent weixin_* extra puts null into the parameter map.
        params.put("weixin_open_id", getIntent().getStringExtra("weixin_open_id"));
        params.put("weixin_union_id", getIntent().getStringExtra("weixin_union_id"));
        params.put("weixin_access_token", getIntent().getStringExtra("weixin_access_token"));
        params.put("weixin_refresh_token", getIntent().getStringExtra("weixin_refresh_token"));

        VolleyHandler<String> VolleyRequest = new VolleyHandler<String>(this) {
            @Override
            public void reqSuccess(String result) {

                Map<String, Object> resultMap = JsonUtil.getMapForJson(result);
                // The countdown starts only when JsonUtil.pasrseMessage accepts the response. It
                // gets tv_get_verify twice, runs 60000 ms in total and ticks every 1000 ms.
                if (JsonUtil.pasrseMessage(resultMap, BindPhoneActivity.this)){
                    // 启动计时
                    new TimeCountdown(60000L, 1000L, tv_get_verify, tv_get_verify).start();
                }
            }

            @Override
            public void reqError(String result) {

            }

        };
        // The request tag is the same text as the endpoint path.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "user/register/weixin/sms", params, VolleyRequest, "user/register/weixin/sms");
    }

    /**
     * 手机号验证方法
     *
     * @return
     */
    private boolean initData() {
        // The checks run in order and only the first failure is toasted; is turns true only when
        // all three pass.
        boolean is = false;

        phone = et_phone.getText().toString();
        verify_code = et_verify_code.getText().toString();

        if (StringUtils.isNullOrEmpty(phone)) {
            Toast.makeText(BindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
        } else if (phone.length() < 11) {
            Toast.makeText(BindPhoneActivity.this, "手机号输入有误！", Toast.LENGTH_LONG).show();
        } else if (StringUtils.isNullOrEmpty(verify_code)) {
            MyToast.showToast(BindPhoneActivity.this, "验证码不能为空");
        } else {
            is = true;
        }

        return is;
    }

    /**
     * 手机验证与提交
     */
    private void smsCodeValidate(final String phoneNum, String smsCode) {
        Map<String, String> params = new HashMap<>();
        params.put("user_mobile", phoneNum);
        params.put("sms_code", smsCode);
        params.put("weixin_open_id", getIntent().getStringExtra("weixin_open_id"));
        params.put("weixin_union_id", getIntent().getStringExtra("weixin_union_id"));
        params.put("weixin_access_token", getIntent().getStringExtra("weixin_access_token"));
        params.put("weixin_refresh_token", getIntent().getStringExtra("weixin_refresh_token"));
        params.put("weixin_nickname", getIntent().getStringExtra("weixin_nickname"));
        params.put("weixin_avatar_url", getIntent().getStringExtra("weixin_avatar_url"));
        // The push token falls back from the stored device_token to the push agent's registration
        // id, and then to the fixed "3".
        String token = Mysharedpreference.getstring(BindPhoneActivity.this, "device_token", "device_token");
        if (StringUtils.isEmpty(token)) {
            token = PushAgent.getInstance(BindPhoneActivity.this).getRegistrationId();
        }
        if (StringUtils.isEmpty(token)) {
            token = "3";
        }
        params.put("umeng_token", token);
        params.put("app_version", StringUtils.getVersion(getApplicationContext()));
        params.put("device_type", "2");
        params.put("device_version", android.os.Build.MODEL);
        VolleyHandler<String> VolleyRequest = new VolleyHandler<String>(this) {
            @Override
            public void reqSuccess(String result) {
                System.out.println("===wx_validate");
                Map<String, Object> resultMap = JsonUtil.getMapForJson(result);
                if (JsonUtil.pasrseMessage(resultMap, BindPhoneActivity.this)){
                    MobclickAgent.onProfileSignIn(phoneNum);
                    // The "service" field is itself JSON text and is parsed a second time. A
                    // missing field becomes the text "null" through the "" + concatenation.
                    Map<String, Object> resultMap1 = JsonUtil.getMapForJson("" + resultMap.get("service"));
                    // 存登录信息
                    String[] sp_body = {"1", phoneNum, "" + resultMap.get("user_id"), "" + resultMap.get("has_user_info"), "" + resultMap.get("user_nickname")
                            , "" + resultMap.get("user_avatar_url"), "" + resultMap.get("api_token"), "" + resultMap.get("rongyun_token")
                            , "" + resultMap1.get("service_id"), "" + resultMap1.get("service_nickname")};
                    String[] sp_variable = {"login_status", "phone", "user_id", "has_user_info", "user_nickname",
                            "user_avatar_url", "open_key", "rongyun_token", "service_user_id", "service_nickname"};
                    Mysharedpreference.mysharedpreference(BindPhoneActivity.this, "login_info", sp_body, sp_variable);

                    // The value is compared with the String "1", so the profile-completion screen
                    // is skipped only when has_user_info arrives as exactly that text.
                    if (!"1".equals(resultMap.get("has_user_info"))) {
                        Intent intent = new Intent(BindPhoneActivity.this, CompleteMessageActivity.class);
                        startActivity(intent);
                    }
                    // The static RegisterActivityNew.activity reference is finished only when set,
                    // and this screen then finishes as well.
                    if (RegisterActivityNew.activity != null) {
                        RegisterActivityNew.activity.finish();
                    }
                    BindPhoneActivity.this.finish();

                }
            }

            @Override
            public void reqError(String result) {

            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "user/register/weixin/sms/validate", params, VolleyRequest, "user/register/weixin/sms/validate");
    }
}
