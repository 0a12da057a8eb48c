/*
 * Resets a password by SMS code. The phone field is prefilled from saved login info, and
 * requesting a code posts the number to user/password/sms. On success a 60-second countdown runs
 * on the button. Submitting checks each field locally, then posts phone, code and new password to
 * user/password/sms/validate and leaves the screen on success. Each request shows the
 * application-wide loading view, and every callback dismisses it.
 */
package com.dordelio.post.page;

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
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.TimeCountdown;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.HashMap;
import java.util.Map;

public class GetbackPasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView head_text, head_back;
    private TextView tv_mobile_zt, tv_verify_zt, tv_pwd_zt,tv_pwd_visible_zt;
    private TextView tv_complete, tv_get_verify;
    private EditText etPassword;
    private EditText etPhone;
    private EditText etVerification;
    private String strVerification,strPassword,strPhone;
    private BaseApplication mApplication;
    /**
     * False means the password field is masked.
     */
    private boolean isPwdVisible = false;

    private View view_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getback_password);
        mApplication = (BaseApplication) getApplication();
        initView();
    }

    private void initView() {
        head_text = (TextView) findViewById(R.id.head_text);
        head_back = (TextView) findViewById(R.id.head_back);
        tv_mobile_zt = (TextView) findViewById(R.id.tv_mobile_zt);
        tv_verify_zt = (TextView) findViewById(R.id.tv_verify_zt);
        tv_pwd_zt = (TextView) findViewById(R.id.tv_pwd_zt);
        tv_pwd_visible_zt = (TextView) findViewById(R.id.tv_pwd_visible_zt);
        head_text.setText("找回密码");
        head_back.setOnClickListener(this);
        tv_pwd_visible_zt.setOnClickListener(this);
        MYTypeface.myTypeface(this, head_back, tv_mobile_zt, tv_verify_zt, tv_pwd_zt,tv_pwd_visible_zt);

        etPhone = (EditText) findViewById(R.id.et_phone);
        etVerification = (EditText) findViewById(R.id.et_verify_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        view_clear = findViewById(R.id.view_clear);
        view_clear.setOnClickListener(this);

        tv_complete = (TextView) findViewById(R.id.tv_complete);
        tv_complete.setOnClickListener(this);
        tv_get_verify = (TextView) findViewById(R.id.tv_get_verify);
        tv_get_verify.setOnClickListener(this);
        String phone = Mysharedpreference.getstring(this,"login_info","phone");
        etPhone.setText(phone);
        // Puts the cursor at the end of the prefilled number.
        etPhone.setSelection(phone.length());
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once 11 characters are typed, focus moves to the code field.
                if(etPhone.getText().length()==11){
                    etVerification.requestFocus();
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
            case R.id.tv_get_verify:
                String phone = etPhone.getText() + "";
                if (StringUtils.isEmpty(phone)) {
                    MyToast.showToast(getApplicationContext(), "手机号不能为空！");
                    return;
                }
                // Only a minimum length is checked, so input longer than 11 characters passes
                // through.
                if (phone.length() < 11) {
                    Toast.makeText(this, "手机号输入有误！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The button is disabled before the request so repeated taps cannot send several
                // codes; the failure paths in GetCode enable it again.
                tv_get_verify.setClickable(false);
                mApplication.baseViewLoadingshow(this);
                GetCode(phone);
                break;
            case R.id.tv_complete:
                initData();
                break;
            case R.id.tv_pwd_visible_zt:
                // Shows plain text with the browse icon when the field was masked, and masks it
                // again with the closed-eye icon otherwise.
                if (!isPwdVisible){
                    tv_pwd_visible_zt.setText(R.string.browse_ic);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    tv_pwd_visible_zt.setText(R.string.close_eye_icon);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isPwdVisible = !isPwdVisible;
                etPassword.postInvalidate();
                // Moves the cursor to the end after the transformation change.
                etPassword.setSelection(etPassword.getText().length());
                break;
            case R.id.view_clear:
                // Clears only the password field; phone and code stay.
                etPassword.setText("");
                break;
            default:
                break;
        }
    }

    private void initData() {
        strPhone = etPhone.getText().toString();
        strVerification = etVerification.getText().toString();
        strPassword = etPassword.getText().toString();

        // Checks run in order and only the first failure is reported: empty phone, phone shorter
        // than 11, empty code, empty password, password shorter than 6. Only input that passes all
        // of them reaches the request.
        if (StringUtils.isNullOrEmpty(strPhone)) {
            Toast.makeText(this, "手机号不能为空" ,Toast.LENGTH_LONG).show();
        }else if (strPhone.length() < 11) {
            Toast.makeText(this, "手机号输入有误！" ,Toast.LENGTH_LONG).show();
        }else if (StringUtils.isNullOrEmpty(strVerification)) {
            MyToast.showToast(this,"验证码不能为空！");
        }else if (StringUtils.isNullOrEmpty(strPassword)) {
            Toast.makeText(this, "密码不能为空！" ,Toast.LENGTH_LONG).show();
        }else if (strPassword.length() < 6) {
            Toast.makeText(this, "密码不能少于6位 ", Toast.LENGTH_LONG).show();
        }else {
            mApplication.baseViewLoadingshow(this);
            // ToRevise reads the code from the strVerification field, so it relies on initData
            // having set that field just above.
            ToRevise(strPhone,strPassword);
        }
    }

    /*
    *  手机号获取验证码
    * */
    private void GetCode(String phonenum) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_mobile", phonenum);

        // The handler is built with the application rather than the activity.
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {

            @Override
            public void reqSuccess(String result) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                // On success the countdown runs on tv_get_verify for 60000 ms in 1000 ms steps; on
                // failure the button is made clickable again.
                if (JsonUtil.pasrseMessage(map,GetbackPasswordActivity.this)) {
                    //发送成功，开始倒计时
                    new TimeCountdown(60 * 1000, 1000,  tv_get_verify,tv_get_verify).start();
                }else{//请求失败
                    tv_get_verify.setClickable(true);
                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
                // A network error also re-enables the button, so the user can retry.
                tv_get_verify .setClickable(true);
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "user/password/sms", params, volleyRequest,  "user/password/sms");
    }

    private void ToRevise(String phonenum,String Password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_mobile", phonenum);
        // Taken from the field set by initData, not from a parameter.
        params.put("sms_code", strVerification);
        params.put("user_password",Password);

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {

            @Override
            public void reqSuccess(String result) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(result);
                // When the response is not a success, the screen stays open and the entered values
                // are kept.
                if (JsonUtil.pasrseMessage(map, GetbackPasswordActivity.this)) { // 访问成功
                    MyToast.showToast(getApplicationContext(), "密码修改成功！");
                    onBackPressed();
                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }
        };
        // Posts to the BaseClient.accessURL base, while GetCode uses BaseClient.accessURL_New.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "user/password/sms/validate", params, volleyRequest,  "user/password/sms/validate");
    }
}
