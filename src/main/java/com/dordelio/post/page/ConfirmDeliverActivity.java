/*
 * Lets the user mark a trade as shipped by choosing a logistics company from a wheel popup and
 * typing a tracking number. onCreate binds the views, reads the stored user id and open key, then
 * fetches the provider names into list, which the wheel later shows. Picking a company writes the
 * chosen name into tvCompanyName, and submitting posts that text, the tracking number and the
 * trade_id extra as a signed request. Both requests show the application's loading view first and
 * hide it in their success and error callbacks.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.common.NetworkInterfaceName;
import com.dordelio.post.ui.WheelPopupWindow;
import com.dordelio.post.ui.WheelView.OnItemSelectedListener;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.KeyBoardUtils;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认发货
 */
public class ConfirmDeliverActivity extends Activity implements View.OnClickListener{

    private ImageView ivBack;

    private View viewCompany;

    private EditText etLogisticsNo;

    private TextView tvSubmit;

    private TextView tvCompanyName;

    /**
     * Logged-in user id from the login_info preferences; sent as uid and also used to build each
     * request signature.
     */
    private String userId = "";

    /**
     * Key mixed into the MD5 signature with the user id and timestamp; it is never sent on its
     * own.
     */
    private String openKey = "";

    /**
     * Popup rebuilt on each tap on the company row; the confirm listener dismisses it through this
     * field.
     */
    private WheelPopupWindow wheelWindow;

    /**
     * Index last reported by the wheel, read when the user confirms the choice.
     */
    private int selectIndex = 0;

    private BaseApplication mApplication;

    /**
     * Provider names filled by GetLogistics; the wheel gets this same list object.
     */
    private List<String> list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_deliver);
        // initView must run first, because GetLogistics needs mApplication, userId and openKey to
        // already be set.
        initView();
        GetLogistics();
    }

    private void initView() {
        mApplication = (BaseApplication) getApplication();
        userId = Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = Mysharedpreference.getstring(this, "login_info", "open_key");
        ivBack = (ImageView) findViewById(R.id.iv_back);
        viewCompany = findViewById(R.id.view_company);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvCompanyName = (TextView) findViewById(R.id.tv_company_name);
        etLogisticsNo = (EditText) findViewById(R.id.et_logistics_no);

        ivBack.setOnClickListener(this);
        viewCompany.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any tap that CommonUtils judges a fast double click is ignored, so one rapid double tap
        // cannot open two popups or send two submissions.
        if(!CommonUtils.isFastDoubleClick()){
            switch (v.getId()){
                case R.id.iv_back:
                    onBackPressed();
                    break;

                case R.id.view_company:
                    // Resets to 0 because the wheel starts on the first item, and the listener
                    // fires only when the selection moves.
                    selectIndex = 0;
                    wheelWindow = new WheelPopupWindow(this, list, new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                            selectIndex = index;
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Guards the case where the provider list is still empty, for example
                            // before GetLogistics has answered; the label is then left unchanged.
                            if (selectIndex < list.size()) {
                                tvCompanyName.setText(list.get(selectIndex));
                                tvCompanyName.setTextColor(Color.parseColor("#4A4A4A"));
                            }
                            wheelWindow.dismiss();
                        }
                    });
                    wheelWindow.showAtLocation((View) findViewById(R.id.view_confirm), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    // Hides the keyboard that belongs to the tracking-number field while the wheel
                    // is showing.
                    KeyBoardUtils.closeKeybord(this,etLogisticsNo);
                    break;
                case R.id.tv_submit:
                        sendRequest();
                    break;
            }
        }
    }

    private void sendRequest() {
        mApplication.baseViewLoadingshow(this);
        Map<String, String> params = new HashMap<>();
        // Timestamp in whole seconds, for example 12345678 ms becomes "12345"; the same string is
        // used for both the timestamp and the signature.
        String time = System.currentTimeMillis()/1000+"";
        params.put("trade_id", getIntent().getStringExtra("trade_id"));
        params.put("trade_tracking_provider", tvCompanyName.getText().toString());
        params.put("trade_tracking_token", etLogisticsNo.getText().toString());
        params.put("uid", ""+userId);
        params.put("timestamp", time);
        // The signature is the MD5 of userId, time and openKey joined in that order.
        params.put("sign", MD5.encode(userId+time+openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String response) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if(JsonUtil.pasrseMessage(map, ConfirmDeliverActivity.this)){
                    Toast.makeText(ConfirmDeliverActivity.this, "已发货完成", Toast.LENGTH_SHORT).show();
                    finish();
                    // The static isChange flags on the order list and order detail screens are set
                    // only when pasrseMessage accepts the reply.
                    MyOrderActivity.isChange = true;
                    OrderDetailActivity.isChange = true;
                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "trade/send", params, volleyRequest, "trade/send");
    }



    /**
     * 获取物流信息列表
     */
    private void GetLogistics(){
        mApplication.baseViewLoadingshow(this);
        Map<String,String> params = new HashMap<String,String>();
        String time = System.currentTimeMillis()/1000+"";
        // This request carries only the sign parameter, built the same way as in sendRequest.
        params.put("sign", MD5.encode(userId+time+openKey));
        VolleyHandler<String> getLogisticsDateRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String response) {
                mApplication.baseViewLoadingdismiss();
                Map<String,Object> map = JsonUtil.getMapForJson(response);
                if(JsonUtil.pasrseMessage(map, ConfirmDeliverActivity.this)){
                    // The list is cleared before refilling, so a repeated response does not
                    // duplicate names.
                    list.clear();
                    List<Map<String,Object>> LogisticsDate = JsonUtil.getlistForJson("" + map.get("track_providers"));
                    if(LogisticsDate != null){
                        for(int i = 0; i < LogisticsDate.size(); i++){
                            // Concatenating with "" turns a missing track_provider_name into the
                            // text "null" rather than a null entry.
                            list.add("" + LogisticsDate.get(i).get("track_provider_name"));
                        }
                        System.out.println("--" + LogisticsDate);
                    }

                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + NetworkInterfaceName.LogisticsDate, params, getLogisticsDateRequest, NetworkInterfaceName.LogisticsDate);
    }
}
