/*
 * Runs one screen in two modes chosen by the "page_type" intent extra: with no extra it logs in,
 * and with a non-empty extra it starts registration by asking for an SMS code. Both modes share
 * the phone and password inputs, which initData checks and copies into the phone and password
 * fields before either request is sent. A successful login saves the returned account values into
 * the "login_info" preferences, passes the tokens to MainJumpUtil and closes this screen. A
 * successful registration request opens RegisterPhoneVerifyActivity with the entered phone and
 * password.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.page.PageUtil.MainJumpUtil;
import com.dordelio.post.page.PageUtil.PublishSecondUploadUtil;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.KeyBoardUtils;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class RegisterOrLoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView head_back,head_text,tv_mobile_zt,tv_pwd_zt,tv_pwd_visible_zt,tv_login,tv_forget_pwd;
    private EditText et_phone, et_password;
    private View view_clear;
    private BaseApplication mApplication;
    /**
     * An empty value means login mode and any other value means registration mode; initView and
     * onClick both test it with StringUtils.isEmpty.
     */
    private String page_type = "";// 页面类型
    private boolean isPwdVisible = false;//是否可见密码
    private String phone,password;
    /**
     * Set in initView to the latest instance so that RegisterPhoneVerifyActivity can finish this
     * screen once registration succeeds.
     */
    public static RegisterOrLoginActivity activity;
    private PublishSecondUploadUtil publishSecondUploadUtil;
    private MainJumpUtil mainJumpUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_login);
        mainJumpUtil=new MainJumpUtil();
        initView();
    }

    private void initView() {
        activity = this;
        mApplication = (BaseApplication) getApplication();
        page_type = getIntent().getStringExtra("page_type");
        head_back = (TextView) findViewById(R.id.head_back);
        head_text = (TextView) findViewById(R.id.head_text);
        tv_mobile_zt = (TextView) findViewById(R.id.tv_mobile_zt);
        tv_pwd_zt = (TextView) findViewById(R.id.tv_pwd_zt);
        tv_pwd_visible_zt = (TextView) findViewById(R.id.tv_pwd_visible_zt);
        view_clear = (View) findViewById(R.id.view_clear);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_forget_pwd= (TextView) findViewById(R.id.tv_forget_pwd);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);

        KeyBoardUtils.openKeybord(this, et_phone);
        // Login mode clears any earlier image choice through PublishSecondUploadUtil and fills in
        // the phone last saved under "login_info". Registration mode relabels the button to "next
        // step" and hides the forgotten-password link.
        if (StringUtils.isEmpty(page_type)) {//登录
            head_text.setText("登录");
            tv_login.setText("登录");
            publishSecondUploadUtil=new PublishSecondUploadUtil(this);
            publishSecondUploadUtil.ClearImageChose();
            String phone=Mysharedpreference.getstring(this,"login_info","phone");
            et_phone.setText(phone);
        } else {//注册
            head_text.setText("注册");
            tv_login.setText("下一步");
            tv_forget_pwd.setVisibility(View.GONE);
        }

        MYTypeface.myTypeface(this, head_back, tv_mobile_zt, tv_pwd_zt, tv_pwd_visible_zt, tv_login,tv_forget_pwd);
        //添加监听事件
        head_back.setOnClickListener(this);
        tv_pwd_visible_zt.setOnClickListener(this);
        view_clear.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Focus moves to the password box only when the phone text is exactly 11
                // characters long, so typing a twelfth character or deleting one leaves focus
                // where it is.
                if (et_phone.getText().length() == 11) {
                    et_password.requestFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                onBackPressed();
                break;
            case R.id.tv_pwd_visible_zt://密码是否可见
                // isPwdVisible holds the state from before this click. False means the password is
                // masked now, so this branch shows plain text, the else branch masks it again, and
                // the flag flips afterwards.
                if (!isPwdVisible) {
                    tv_pwd_visible_zt.setText(R.string.browse_ic);
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    tv_pwd_visible_zt.setText(R.string.close_eye_icon);
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isPwdVisible = !isPwdVisible;
                et_password.postInvalidate();
                // Changing the transformation method can move the cursor, so this puts it back
                // after the last character.
                et_password.setSelection(et_password.getText().length());
                break;
            case R.id.view_clear:
                et_password.setText("");
                break;
            case R.id.tv_login://登录
                // On bad input initData shows its own toast and returns false, so nothing is sent.
                // In login mode the checked values go to LoginRequest; otherwise RegisterRequest
                // asks for an SMS code.
                if(initData()){
                    if(StringUtils.isEmpty(page_type)){
                        LoginRequest(phone,password);
                    }else {//执行获取验证码
                        RegisterRequest();
                    }
                }
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(this,GetbackPasswordActivity.class));
                break;
        }
    }

    //data initialization
    private boolean initData(){
        // Checks run in a fixed order and stop at the first failure, each failure showing one
        // toast: empty phone, phone shorter than 11 characters, empty password, password shorter
        // than 6. For example, phone "1381234" fails the second check even if the password is also
        // empty. Only lengths below these limits are rejected, so a 12-character phone passes. The
        // phone and password fields are overwritten on every call either way.
        boolean flag=false;
        phone=et_phone.getText().toString();
        password=et_password.getText().toString();
        if(StringUtils.isNullOrEmpty(phone)){//判断手机号输入为空
            Toast.makeText(RegisterOrLoginActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
        }else if(phone.length() < 11){//判断手机号格式
            Toast.makeText(RegisterOrLoginActivity.this, "手机号输入有误！", Toast.LENGTH_LONG).show();
        }else if(StringUtils.isNullOrEmpty(password)){
            Toast.makeText(RegisterOrLoginActivity.this, "密码不能为空！", Toast.LENGTH_LONG).show();
        }else if(password.length()<6){
            Toast.makeText(RegisterOrLoginActivity.this, "密码不能少于6位 ", Toast.LENGTH_LONG).show();
        }else {
            flag=true;
        }
        return  flag;
    }

    //获取验证码请求（注册）
    private void RegisterRequest() {
        // Posts the phone and password to "user/register/sms". Only when JsonUtil.pasrseMessage
        // accepts the response does the verification screen open, and the phone and password it
        // receives are read from the input fields as they stand when the response arrives.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_mobile", phone);//手机号
        params.put("user_password", et_password.getText().toString());//密码
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqError(String error) {
            }

            @Override
            public void reqSuccess(String response) {
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, RegisterOrLoginActivity.this)) {
                    Intent intent = new Intent(RegisterOrLoginActivity.this,RegisterPhoneVerifyActivity.class);
                    intent.putExtra("phone",et_phone.getText().toString());
                    intent.putExtra("password",et_password.getText().toString());
                    startActivity(intent);
                }
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "user/register/sms",params, volleyRequest, "user/register/sms");
    }

    /**
     * 登录请求
     */
    private void LoginRequest(final String phone, String password) {
        // The loading view shown here is dismissed in both reqError and reqSuccess, so every
        // finished request hides it.
        mApplication.baseViewLoadingshow(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_mobile", ""+phone);
        params.put("user_password",""+password );
        // The push token falls back in three steps: the value saved under "device_token", then the
        // PushAgent registration id, then the constant "3" when both are empty. As a result,
        // umeng_token is never empty when it is sent.
        String umeng_token = Mysharedpreference.getstring(this, "device_token",
                "device_token");
        if (StringUtils.isEmpty(umeng_token)) {
            umeng_token = PushAgent.getInstance(this).getRegistrationId();
        }
        if (StringUtils.isEmpty(umeng_token)) {
            umeng_token = "3";
        }
        params.put("umeng_token", umeng_token);
        params.put("device_type", "2");
        params.put("device_version", Build.MODEL);
        params.put("app_version",StringUtils.getVersion(getApplicationContext()));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
                mApplication) {
            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }

            @Override
            public void reqSuccess(String response) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map,RegisterOrLoginActivity.this)) {
                    MobclickAgent.onProfileSignIn(phone);//umeng统计
                    //执行融云连接
                    mainJumpUtil.connect(RegisterOrLoginActivity.this, ""+map.get("rongyun_token"), ""+map.get("user_id"),""+map.get("api_token"));
                    // The "service" entry is itself parsed as JSON from its string form, and its
                    // service_id and service_nickname are saved as service_user_id and
                    // service_nickname.
                    Map<String, Object> mapService = JsonUtil.getMapForJson(""+map.get("service"));
                    // sp_body and sp_variable are parallel arrays: the value at each index is
                    // stored under the key at the same index, so both must keep the same order and
                    // length. The response's api_token is stored under the key "open_key", which
                    // ReportUserActivity reads back for signing. The ""+ concatenation turns a
                    // missing response key into the text "null"; for example, an absent
                    // user_avatar_url is saved as "null".
                    String[] sp_body = {"1", phone,""+map.get("user_id"),
                            ""+map.get("user_nickname"),""+map.get("user_avatar_url"),
                            ""+map.get("has_user_info"),""+map.get("api_token"),
                            ""+map.get("rongyun_token"),
                            ""+mapService.get("service_id"),""+mapService.get("service_nickname")};
                    String[] sp_variable = {"login_status", "phone", "user_id",
                            "user_nickname", "user_avatar_url",
                            "has_user_info","open_key",
                            "rongyun_token","service_user_id","service_nickname"};
                    Mysharedpreference.mysharedpreference(RegisterOrLoginActivity.this,"login_info", sp_body, sp_variable);

                    // A has_user_info other than "1" opens CompleteMessageActivity. In every
                    // successful case the code below still closes RegisterActivityNew if one is
                    // held and then finishes this screen.
                    if(!"1".equals(map.get("has_user_info"))){
                        Intent intent=new Intent(RegisterOrLoginActivity.this,CompleteMessageActivity.class);
                        startActivity(intent);
                    }
                    if(RegisterActivityNew.activity!=null){
                        RegisterActivityNew.activity.TOfinish();//关闭前个页面
                    }
                    finish();
                }
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "user/login",params,volleyRequest,"Login");
    }
}
