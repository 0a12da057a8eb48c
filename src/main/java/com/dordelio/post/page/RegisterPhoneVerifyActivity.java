/*
 * Takes the SMS code for the phone number passed from RegisterOrLoginActivity and finishes
 * registration. The phone and password extras are kept in fields and sent again both when a new
 * code is requested and when the code is checked. A successful check saves the returned account
 * values into the "login_info" preferences, finishes the earlier registration screens through
 * their static references, and opens CompleteMessageActivity.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.dordelio.post.utils.KeyBoardUtils;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.TimeCountdown;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面：注册 输入验证码
 */

public class RegisterPhoneVerifyActivity extends Activity implements View.OnClickListener {
    /**
     * Both are read from the intent in initView, so a missing extra replaces these empty defaults
     * with null.
     */
    private String phone="",password="";
    private TextView tvPhone,tvVerify,tvComplete;
    private EditText etVerify;
    private ImageView ivBack;
    private BaseApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);
        initView();
    }

    private void initView() {
        mApplication= (BaseApplication) getApplication();
        phone=getIntent().getStringExtra("phone");
        password=getIntent().getStringExtra("password");
        ivBack= (ImageView) findViewById(R.id.iv_back);
        tvComplete= (TextView) findViewById(R.id.tv_complete);
        tvPhone= (TextView) findViewById(R.id.tv_phone);
        tvVerify= (TextView) findViewById(R.id.tv_get_verify);
        etVerify= (EditText) findViewById(R.id.et_verify);
        ivBack.setOnClickListener(this);
        tvComplete.setOnClickListener(this);
        tvVerify.setOnClickListener(this);
        tvPhone.setText("短信验证码已发送到"+phone);
        // The previous screen already requested the first code, so the countdown on the resend
        // button starts as soon as this screen opens. RegisterRequest starts a new countdown after
        // each successful resend.
        new TimeCountdown(60000,1000,tvVerify,tvVerify).start();
        KeyBoardUtils.openKeybord(this,etVerify);

    }

    @Override
    public void onClick(View v) {
        // Every click, including back, is dropped while CommonUtils.isFastDoubleClick reports
        // true.
        if(CommonUtils.isFastDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_get_verify://获取验证码
                RegisterRequest();
                break;
            case R.id.tv_complete:
                KeyBoardUtils.closeKeybord(this,etVerify);
                String code=etVerify.getText().toString();
                // The code must be non-empty and at least 4 characters long. Longer codes are
                // passed on unchanged, and the server's reply decides whether they match.
                if(StringUtils.isEmpty(code)){
                    Toast.makeText(this, "请输入验证码",Toast.LENGTH_SHORT).show();
                    return;
                }else if(code.length()<4){
                    Toast.makeText(this, "验证码格式错误",Toast.LENGTH_SHORT).show();
                    return;
                }
                smsCodeValidate(code);
                break;
        }
    }
    //获取验证码请求（注册）
    private void RegisterRequest() {
        // Sends the same request as the registration step in RegisterOrLoginActivity, but uses the
        // stored phone and password instead of the input fields.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_mobile", phone);//手机号
        params.put("user_password", password);//密码
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqError(String error) {
            }

            @Override
            public void reqSuccess(String response) {
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, RegisterPhoneVerifyActivity.this)) {
                    new TimeCountdown(60000,1000,tvVerify,tvVerify).start();
                }
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "user/register/sms",params, volleyRequest, "user/register/sms");
    }
    //短信验证码校验
    private void smsCodeValidate(String smsCode){
        Map<String,String> params=new HashMap<>();
        params.put("user_mobile", phone);//手机号
        params.put("sms_code",smsCode);
        // Uses the same token fallback as login: the saved "device_token" value, then the
        // PushAgent registration id, then "3". As a result, umeng_token is never empty.
        String umeng_token = Mysharedpreference.getstring(this, "device_token",
                "device_token");//UMENG_TOKEN
        if (StringUtils.isEmpty(umeng_token)) {
            umeng_token = PushAgent.getInstance(this).getRegistrationId();
        }
        if (StringUtils.isEmpty(umeng_token)) {
            umeng_token = "3";
        }
        params.put("umeng_token", umeng_token);
        params.put("app_version",StringUtils.getVersion(getApplicationContext()));
        params.put("device_type", "2");//类型
        params.put("device_version", Build.MODEL);//设备版本
        params.put("user_password",password);//密码

        VolleyHandler<String> volleyRequest=new VolleyHandler<String>(this) {
            @Override
            public void reqError(String error) {

            }

            @Override
            public void reqSuccess(String response) {
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, RegisterPhoneVerifyActivity.this)) {
                    MobclickAgent.onProfileSignIn(phone);//umeng统计
                    Map<String, Object> mapService = JsonUtil.getMapForJson(""+map.get("service"));
                    // This array runs parallel to sp_variable, nine entries in each, with each
                    // value stored under the key at the same index; a new value must be added to
                    // both at the same position. Unlike the login screen, open_key here comes from
                    // the response's "open_key" entry, and no has_user_info is saved.
                    String[] sp_body = {"1", phone,""+map.get("user_id"),
                            ""+map.get("user_nickname"),
                            ""+map.get("user_avatar_url"),
                            ""+map.get("open_key"),""+map.get("rongyun_token"),
                            ""+mapService.get("service_id"),
                            ""+mapService.get("service_nickname")};
                    String[] sp_variable = {"login_status", "phone", "user_id",
                            "user_nickname", "user_avatar_url",
                            "open_key",
                            "rongyun_token","service_user_id","service_nickname"};
                    Mysharedpreference.mysharedpreference(RegisterPhoneVerifyActivity.this, "login_info", sp_body, sp_variable);
                    // Both earlier screens are finished if their static references are set.
                    // CompleteMessageActivity then opens with the phone, and this screen finishes
                    // as well.
                    if(RegisterActivityNew.activity!=null){
                        RegisterActivityNew.activity.finish();
                    }
                    if(RegisterOrLoginActivity.activity!=null){
                        RegisterOrLoginActivity.activity.finish();
                    }
                    Intent intent=new Intent(RegisterPhoneVerifyActivity.this, CompleteMessageActivity.class);
                    intent.putExtra("phone",phone);
                    startActivity(intent);
                    finish();
                }


            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "user/register/sms/validate",params,volleyRequest,"user/register/sms/validate");
    }


}
