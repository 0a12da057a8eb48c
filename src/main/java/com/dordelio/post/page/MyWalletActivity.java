/*
 * Loads the wallet balance and its transaction records with a signed POST to "personal/purse" and
 * shows them in a balance field and a list. The list adapter wraps listMap, so each reply refills
 * that list and then notifies the adapter. The withdraw area passes the last parsed balance to
 * WithdrawalsActivity as a double, and the info icon opens BannerActivity on the wallet
 * description page. The running instance is stored in a public static field, and purseRequest is
 * public, so other code can reach the screen and reload it.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.WalletDetailAdapter;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包界面
 */
public class MyWalletActivity extends Activity implements View.OnClickListener {
    /**
     * Assigned in initView to the latest created instance.
     */
    public static MyWalletActivity activity;
    private ImageView ivBack;
    private View view_cash;
    private TextView tvMoney;
    //收支明细列表
    private ListView lvDetail;
    private TextView tvDetail;
    private TextView tvGuarantee_info_zt;

    //数据列表
    private List<Map<String, Object>> listMap;
    private WalletDetailAdapter adapter;
    /**
     * Last balance parsed from a reply; stays 0.0 until a reply carries a non-empty value.
     */
    private double purse_balance;
    private String userId = "";
    private String openKey = "";
    private BaseApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initView();
        purseRequest();
    }

    private void initView() {
        activity = this;
        MainActivity.page_action = "";
        mApplication = ((BaseApplication) this.getApplication());
        userId = Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = Mysharedpreference.getstring(this, "login_info", "open_key");

        ivBack = (ImageView) findViewById(R.id.iv_back);
        view_cash = findViewById(R.id.view_cash);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        lvDetail = (ListView) findViewById(R.id.lv_detail);
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        tvGuarantee_info_zt = (TextView) findViewById(R.id.tv_guarantee_info_zt);
        MYTypeface.myTypeface(this, tvGuarantee_info_zt);
        tvGuarantee_info_zt.setOnClickListener(this);
        listMap = new ArrayList<Map<String, Object>>();
        adapter = new WalletDetailAdapter(this, listMap);
        lvDetail.setAdapter(adapter);
        ivBack.setOnClickListener(this);
        view_cash.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_guarantee_info_zt: {//钱包说明
                Intent intent = new Intent(this, BannerActivity.class);
                intent.putExtra("title", "钱包说明");
                intent.putExtra("link_url", "http://www.walletapp.example/purse/agreement");
                // Sends false as the "type" extra to BannerActivity.
                intent.putExtra("type", false);
                startActivity(intent);
            }
            break;
            case R.id.view_cash: {//提现
                Intent intent = new Intent(this, WithdrawalsActivity.class);
                // Passes the balance from the last successful reply, or 0.0 if none arrived yet.
                intent.putExtra("purse_balance", purse_balance);
                startActivity(intent);
            }
            break;
        }
    }

    /**
     * 钱包请求
     **/
    public void purseRequest() {
        // The shared loading view is dismissed in both callbacks.
        mApplication.baseViewLoadingshow(this);
        Map<String, String> params = new HashMap<String, String>();
        String time = "" + System.currentTimeMillis() / 1000;
        params.put("uid", "" + userId);
        params.put("timestamp", time);
        // Same signing scheme as the other personal requests: MD5.encode over uid + seconds
        // timestamp + open key.
        params.put("sign", MD5.encode(userId + time + openKey));

        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "personal/purse", params, new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String response) {
                // Cleared on each reply so calling purseRequest again replaces the records instead
                // of appending duplicates.
                if (listMap.size() > 0) listMap.clear();
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(map, MyWalletActivity.this)) {
                    // The value is concatenated to a string before the check. An empty balance
                    // shows "0.00"; for example "12.50" is shown as-is and parsed to 12.5. A
                    // non-numeric value makes Double.parseDouble throw NumberFormatException.
                    if (StringUtils.isEmpty("" + map.get("purse_balance"))) {
                        tvMoney.setText("0.00");
                    } else {
                        tvMoney.setText(map.get("purse_balance") + "");
                    }
                    //purse_balance 钱包余额
                    if (!StringUtils.isEmpty("" + map.get("purse_balance")))
                        purse_balance = Double.parseDouble("" + map.get("purse_balance"));
                    List<Map<String, Object>> list = JsonUtil.getlistForJson("" + map.get("purse_archives"));
                    // An empty record list hides the detail heading; a null list changes nothing
                    // but the refresh.
                    if (list != null && list.size() <= 0) tvDetail.setVisibility(View.GONE);
                    if (list != null) listMap.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void reqError(String error) {
                // On error only the loading view is dismissed; the balance and list keep their
                // previous contents.
                mApplication.baseViewLoadingdismiss();
            }
        }, "personal/purse");
    }
}
