/*
 * Shows the result screen after a publish or edit, then asks the server for related items and
 * displays them in a grid and a list. onCreate reads product_style_id and product_type from the
 * intent, binds views in finid, builds both adapters over the still-empty lists in initview, and
 * then calls toResult. The success callback of toResult fills those same lists in place and
 * notifies the adapters. Tapping a grid item opens the sell detail screen and tapping a list item
 * opens the buy detail screen. The "my publish" button also finishes the activity held in
 * PublicWay.BusinessPublish, if there is one.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.BusinessPublishResultGridAdapter;
import com.dordelio.post.adapter.BusinessPublishResultListAdapter;
import com.dordelio.post.ui.GridViewForScrollView;
import com.dordelio.post.ui.ListViewForScrollView;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.dordelio.post.utils.chosephoto.PublicWay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务流程 发布结果页
 */

public class BusinessPublishResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled in finid from the login_info preferences; the "" + prefix turns a missing preference
     * into the text "null" rather than a null reference.
     */
    private String userId ="";
    private String openKey = "";
    private TextView TitleText;
    private ImageView head_back;
    private TextView zt_ic_success;
    private TextView details_operation;
    private TextView to_myfind_page;
    private GridViewForScrollView business_publish_result_gridview;
    private ListViewForScrollView business_publish_result_listview;
    private String product_style_id="";
    private BaseApplication mApplication;
    private Typeface typeface;
    /**
     * Both adapters keep these exact list objects, so toResult must addAll into them; assigning
     * new lists would leave the adapters showing the old, empty ones.
     */
    private List<Map<String, Object>> ListResultMap = new ArrayList<>();
    private List<Map<String, Object>> GridResultMap = new ArrayList<>();
    private BusinessPublishResultListAdapter ListAdapter;
    private BusinessPublishResultGridAdapter GridAdapter;
    private String product_type;
    private View may_like;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_publish_result_activity);
        mApplication = (BaseApplication) getApplication();
        product_style_id=getIntent().getStringExtra("product_style_id");
        product_type =getIntent().getStringExtra("product_type");
        // Order matters: finid must bind the views before initview uses them, and initview must
        // create the adapters before toResult's callback notifies them.
        finid();
        initview();
        toResult();
    }

    private void finid() {
        userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");
        zt_ic_success = (TextView) findViewById(R.id.business_zt_ic_success);
        details_operation = (TextView) findViewById(R.id.details_operation);
        to_myfind_page = (TextView) findViewById(R.id.to_myfind_page);
        business_publish_result_gridview = (GridViewForScrollView) findViewById(R.id.business_publish_result_gridview);
        business_publish_result_listview = (ListViewForScrollView) findViewById(R.id.business_publish_result_listview);
        TitleText = (TextView) findViewById(R.id.head_text);
        head_back = (ImageView) findViewById(R.id.head_back);
        to_myfind_page = (TextView) findViewById(R.id.to_myfind_page);
        may_like = findViewById(R.id.may_like);
    }

    private void initview() {
        // The caller must pass IsEdit, since an absent extra is null here and calling equals on it
        // throws; only the exact text "true" selects the edit title.
        if (getIntent().getStringExtra("IsEdit").equals("true")){
            TitleText.setText("编辑结果");
        }else {
            TitleText.setText("发布结果");
        }
        details_operation.setVisibility(View.GONE);
        typeface = MYTypeface.myTypeface(getApplicationContext());
        MYTypeface.myTypeface(getApplicationContext(), zt_ic_success);
        GridAdapter = new BusinessPublishResultGridAdapter(BusinessPublishResultActivity.this, GridResultMap,typeface,4);
        ListAdapter = new BusinessPublishResultListAdapter(BusinessPublishResultActivity.this, ListResultMap,typeface);
        business_publish_result_gridview.setAdapter(GridAdapter);
        business_publish_result_listview.setAdapter(ListAdapter);
        to_myfind_page.setOnClickListener(this);
        head_back.setOnClickListener(this);
        to_myfind_page.setOnClickListener(this);
        business_publish_result_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Drops rapid repeat taps so one double tap does not open two detail screens.
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(BusinessPublishResultActivity.this, WantSellDetailActivity.class);
                    // Grid rows come from the "products" array and lead to the sell detail screen;
                    // a missing product_id is sent as the text "null".
                    intent.putExtra("transaction_id", "" + GridResultMap.get(position).get("product_id"));
                    startActivity(intent);
                }
            }
        });
        business_publish_result_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(BusinessPublishResultActivity.this, WantBuyDetailActivity.class);
                    // List rows come from "product_needs" and lead to the buy detail screen
                    // instead.
                    intent.putExtra("transaction_id", "" + ListResultMap.get(position).get("product_id"));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_back:
                onBackPressed();
                break;
            case R.id.to_myfind_page:
                // Finishes the publish screen held in the static PublicWay reference as well as
                // this one (finish below), so going back from MyPublishActivity skips both.
                if (PublicWay.BusinessPublish != null) {
                    PublicWay.BusinessPublish.finish();
                }
                Intent intent = new Intent(this,MyPublishActivity.class);
                intent.putExtra("type","0");
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    //查询结果接口
    private void toResult() {
        mApplication.baseViewLoadingshow(this);
        // The timestamp is in seconds, and the sign is the MD5 of uid, time and key joined as
        // text; for example, uid 12 at time 100 hashes "12100" followed by openKey.
        String time = "" + System.currentTimeMillis() / 1000;
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("sign", MD5.encode(userId + time + openKey));
        params.put("product_type",product_type);
        params.put("product_style_id", product_style_id);
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String restult) {
                // The overlay is closed first in both callbacks, so it goes away even when the
                // response is rejected below.
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> RuntimesMap = JsonUtil.getMapForJson(restult);
                // Rows are added only when pasrseMessage returns true; otherwise both lists stay
                // empty and the "may like" header stays visible.
                if (JsonUtil.pasrseMessage(RuntimesMap, BusinessPublishResultActivity.this)) {
                    GridResultMap.addAll(JsonUtil.getlistForJson("" + RuntimesMap.get("products")));
                    ListResultMap.addAll(JsonUtil.getlistForJson("" + RuntimesMap.get("product_needs")));
                    // The "may like" header is hidden only when both arrays came back empty; if
                    // either one has rows, it stays.
                    if (GridResultMap.size() <= 0 && ListResultMap.size() <= 0){
                        may_like.setVisibility(View.GONE);
                    }
                    GridAdapter.notifyDataSetChanged();
                    ListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void reqError(String error) {
                mApplication.baseViewLoadingdismiss();
            }
        };
        // The last argument reuses the endpoint path as the request tag.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "runtime/products", params, volleyRequest, "runtime/products");

    }
}
