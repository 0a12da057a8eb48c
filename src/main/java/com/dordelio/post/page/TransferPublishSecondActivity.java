/*
 * Collects the last details of a transfer listing (contact phone, description, location and up to
 * four tags), adds them to the fields passed in from the previous step, and posts everything as a
 * create or update request. onCreate reads login values from shared preferences and the earlier
 * step's map from the intent bundle. It then wires the views and tag adapter, fills the title,
 * price and default location, and switches to edit mode when an editor JSON string is present,
 * before loading tags. The selected tag id list Type is shared by the item click listener, the
 * adapter and the request parameters. After a successful post, the open activity chain is closed
 * and the result page is shown.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.imagepicker.Bimp;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.PublishTypeRecyclerAdapter;
import com.dordelio.post.page.Fragemnt.BusinessFragemnt;
import com.dordelio.post.ui.MarqueeTextView;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.SpacesItemDecoration;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.dordelio.post.utils.chosephoto.PublicWay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 转让商品发表页
 */

public class TransferPublishSecondActivity extends BaseActivity implements View.OnClickListener {
    private TextView head_back, address_text, head_text, classification_second_text, post_goto_zt;
    private MarqueeTextView tv_title;
    private RecyclerView TradelabelRecyclerView;
    private String userId = "", openKey = "";
    /**
     * COLOR1 is applied to a tag's text when it becomes selected and COLOR2 when it is deselected.
     */
    private int COLOR1 = Color.parseColor("#ffffff"), COLOR2 = Color.parseColor("#4a4a4a");
    /**
     * Request code for the address picker; onActivityResult matches on it to read the chosen
     * location.
     */
    private final int TABVIEW_CODE = 70005;
    private View want_to_buy_address_view, publish_submit_view;
    /**
     * provinceid and cityid stay empty unless the address picker returns, because the default
     * location from MainActivity sets only the names.
     */
    private String city, province, provinceid = "", cityid = "";
    private EditText et_publish_need;
    private PublishTypeRecyclerAdapter publishTypeRecyclerAdapter;
    private List<Map<String, Object>> TradelabelMap = new ArrayList<>();
    /**
     * Ids of the selected tags as strings, in selection order; that order fixes the index i in
     * each product_tag_ids[i] parameter.
     */
    private List<String> Type = new ArrayList<>();
    private BaseApplication mApplication;
    /**
     * Values from the previous step, stored under "BusinessDeliverMap"; every lookup is turned
     * into a string with "" + value, so a missing key becomes the text "null".
     */
    private Map<String, Object> mapContent = new HashMap<>();

    private String phone = "";
    private Boolean IsEdit = false;
    private Map<String, Object> DetailMap = new HashMap<>();
    /**
     * A non-empty map here means edit mode; it decides both whether product_id is sent and whether
     * the update or create endpoint is called.
     */
    private Map<String, Object> TransfrtPublishEditorMap = new HashMap<>();
    private String TransfrtPublishString = "";

    private EditText transfer_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_publish_second);
        // Registered so the success handler can finish this page together with the earlier steps
        // of the flow.
        PublicWay.activityList.add(this);
        // Prefixing "" turns a null preference value into the string "null" rather than leaving it
        // null.
        userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");
        phone = "" + Mysharedpreference.getstring(this, "login_info", "phone");
        mApplication = (BaseApplication) getApplication();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            mapContent = (Map<String, Object>) bundle.getSerializable("BusinessDeliverMap");
        }
        // finid must run first because init and EditUse use its views and adapter; EditUse runs
        // after init so stored product values replace the default phone and location.
        finid();
        init();
        EditUse();
    }

    private void EditUse() {
        // Edit mode is entered only when a non-empty "EditorString" extra is present.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("EditorString"))) {
            TransfrtPublishString = getIntent().getStringExtra("EditorString");
            TransfrtPublishEditorMap = JsonUtil.getMapForJson(TransfrtPublishString);
            IsEdit = true;
            // The "product" entry is itself JSON, so it is turned back into a string and parsed
            // again into DetailMap.
            DetailMap = JsonUtil.getMapForJson("" + TransfrtPublishEditorMap.get("product"));
            transfer_phone.setText("" + DetailMap.get("product_necklace_name"));
            city = "" + DetailMap.get("product_city_name");
            province = "" + DetailMap.get("product_province_name");
            et_publish_need.setText("" + DetailMap.get("product_content"));
            address_text.setText(province + " " + city);
            phone = "" + DetailMap.get("product_mobile");
            transfer_phone.setText(phone);
        } else {
            IsEdit = false;
        }
        // Tags are loaded in both branches and only after DetailMap is filled, so edit mode can
        // preselect the product's saved tags.
        RegisterRequest_tab();
    }

    private void finid() {
        head_back = (TextView) findViewById(R.id.head_back);
        post_goto_zt = (TextView) findViewById(R.id.address_text_2);
        TradelabelRecyclerView = (RecyclerView) findViewById(R.id.type_recycler);
        want_to_buy_address_view = findViewById(R.id.want_to_buy_address_view);
        address_text = (TextView) findViewById(R.id.address_text);
        head_text = (TextView) findViewById(R.id.head_text);
        classification_second_text = (TextView) findViewById(R.id.classification_second_text);
        tv_title = (MarqueeTextView) findViewById(R.id.tv_title);
        et_publish_need = (EditText) findViewById(R.id.et_publish_need);
        transfer_phone = (EditText) findViewById(R.id.transfer_phone);
        publish_submit_view = findViewById(R.id.publish_submit_view);
        // Tags scroll in one horizontal row, spaced by SpacesItemDecoration(10).
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        TradelabelRecyclerView.setLayoutManager(layoutManager);
        publishTypeRecyclerAdapter = new PublishTypeRecyclerAdapter(this, TradelabelMap);
        TradelabelRecyclerView.addItemDecoration(new SpacesItemDecoration(10));
        TradelabelRecyclerView.setAdapter(publishTypeRecyclerAdapter);
        MYTypeface.myTypeface(this, head_back, post_goto_zt);
    }

    private void init() {
        head_text.setText("" + mapContent.get("etPrice"));
        classification_second_text.setText("" + mapContent.get("classification_text"));
        String tv_title_brand, tv_title_condition, tv_title_model;
        // Brand and model fall back to fixed placeholder labels when empty; the title is brand,
        // model and condition joined by spaces, for example "A", "B" and "New" give "A B New", and
        // it is later sent as product_title.
        tv_title_brand = StringUtils.isEmpty("" + mapContent.get("brand_text")) ? "\u672a\u77e5\u54c1\u724c" : "" + mapContent.get("brand_text");
        tv_title_model = StringUtils.isEmpty("" + mapContent.get("model_text")) ? "\u672a\u77e5\u578b\u53f7" : "" + mapContent.get("model_text");
        tv_title_condition = "" + mapContent.get("condition_text");

        transfer_phone.setText(phone);
        // Default location comes from MainActivity's static fields.
        city = MainActivity.Loccity;
        province = MainActivity.Locprovince;
        address_text.setText(MainActivity.Locprovince + " " + MainActivity.Loccity);
        tv_title.setText(tv_title_brand + " " + tv_title_model + " " + tv_title_condition);
        PublishOnClickListener();
        want_to_buy_address_view.setOnClickListener(this);
        head_back.setOnClickListener(this);
        publish_submit_view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                onBackPressed();
                break;
            case R.id.publish_submit_view:
                // The three checks run in order; the first empty field shows a toast and returns
                // without sending anything.
                if (StringUtils.isEmpty(transfer_phone.getText().toString())) {
                    MyToast.showToast(this, "\u8bf7\u586b\u5199\u8054\u7cfb\u65b9\u5f0f");
                    return;
                }
                if (StringUtils.isEmpty(et_publish_need.getText().toString())) {
                    MyToast.showToast(this, "\u8bf7\u586b\u5199\u5546\u54c1\u8be6\u60c5");
                    return;
                }
                if (StringUtils.isEmpty(address_text.getText().toString())) {
                    MyToast.showToast(this, "\u8bf7\u9009\u62e9\u4f60\u7684\u6240\u5728\u5730");
                    return;
                }
                // Disabled to block repeated submits; reqSuccess and reqError both enable it
                // again.
                publish_submit_view.setEnabled(false);
                PublishRequest();
                break;
            case R.id.want_to_buy_address_view:
                Intent intent = new Intent(this, ChooseAddress.class);
                intent.putExtra("hasCountry", "1");
                startActivityForResult(intent, TABVIEW_CODE);

                break;
        }

    }

    private void RegisterRequest_tab() {
        // Tags come from a JSON string cached in preferences; when it is empty the list stays
        // empty and nothing is preselected.
        String product_tags = Mysharedpreference.getstring(this, "product_tags", "product_tags");
        if (!StringUtils.isEmpty(product_tags)) {
            TradelabelMap.addAll(JsonUtil.getlistForJson(product_tags));
            if (TransfrtPublishEditorMap != null && TransfrtPublishEditorMap.size() > 0) {
                // Set_Selected receives the product's saved tags and the full tag list, and its
                // returned ids are added to Type so later toggles and the request start from them.
                Type.addAll(publishTypeRecyclerAdapter.Set_Selected(JsonUtil.getlistForJson("" + DetailMap.get("product_tags")), true, TradelabelMap));
                publishTypeRecyclerAdapter.SetFlag(Type);
            }
            publishTypeRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void PublishOnClickListener() {
        publishTypeRecyclerAdapter.setOnItemClickLitener(new PublishTypeRecyclerAdapter.OnItemClickLitener() {
            @Override
            //RecyclerView的Item的监听事件
            public void onItemClick(View view, final TextView tv, int position) {
                // Tapping toggles a tag: a selected one is deselected and its id removed;
                // otherwise it is added only while fewer than four are chosen. With four selected,
                // a fifth tap shows a toast and changes nothing.
                if (tv.isSelected()) {
                    tv.setSelected(false);
                    tv.setTextColor(COLOR2);
                    // The argument is a String, so remove deletes the matching id value rather
                    // than an index.
                    Type.remove("" + TradelabelMap.get(position).get("product_tag_id"));
                    publishTypeRecyclerAdapter.SetFlag(Type);
                } else if (Type.size() < 4) {
                    tv.setSelected(true);
                    tv.setTextColor(COLOR1);
                    Type.add("" + TradelabelMap.get(position).get("product_tag_id"));
                    publishTypeRecyclerAdapter.SetFlag(Type);
                } else {
                    MyToast.showToast(TransferPublishSecondActivity.this, "\u6807\u7b7e\u6700\u591a\u53ea\u80fd\u9009\u62e94\u4e2a");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with the matching request code updates the location; any other result
        // leaves the previous values in place.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case TABVIEW_CODE:
                        province = data.getStringExtra("province");
                        city = data.getStringExtra("city");
                        provinceid = data.getStringExtra("provinceid");
                        cityid = data.getStringExtra("cityid");
                        address_text.setText(province + " " + city);
                        break;
                }
                break;
        }
    }

    private void PublishRequest() {
        // Timestamp in whole seconds; the same string goes into the sign below.
        String time = System.currentTimeMillis() / 1000L + "";
        // LinkedHashMap keeps parameters in insertion order.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (TransfrtPublishEditorMap != null && TransfrtPublishEditorMap.size() > 0) {
            params.put("product_id", "" + mapContent.get("product_id"));
        }
        params.put("uid", userId);
        params.put("timestamp", time);
        params.put("product_city_name", city);
        params.put("product_province_name", province);
        params.put("city_id", cityid);
        params.put("province_id", provinceid);

        // Indexed keys send the tag list as an array, for example Type ["3","9"] gives
        // product_tag_ids[0]=3 and product_tag_ids[1]=9.
        for (int i = 0; i < Type.size(); i++) {
            params.put("product_tag_ids" + "[" + i + "]", Type.get(i));
        }
        try {
            // Images arrive as a JSON array string; if parsing fails the stack trace is printed,
            // no picture parameters are added and the request still goes out.
            JSONArray jsonArray = new JSONArray("" + mapContent.get("images"));

            for (int i = 0; i < jsonArray.length(); i++) {
                params.put("product_pics" + "[" + i + "]", jsonArray.get(i) + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("product_title", tv_title.getText() + "");
        params.put("product_content", et_publish_need.getText() + "");
        params.put("product_price", "" + mapContent.get("etPrice"));
        params.put("product_price_origin", "" + mapContent.get("etOriginPrice"));
        params.put("product_video_url", "" + mapContent.get("video_url"));
        params.put("product_video_cover_url", "" + mapContent.get("video_logo"));
        params.put("product_style_id", "" + mapContent.get("product_style_id"));
        params.put("product_necklace_id", "" + mapContent.get("product_necklace_id"));
        params.put("product_brand_id", mapContent.get("brand_id") + "");
        params.put("product_model_id", mapContent.get("model_id") + "");
        params.put("product_brand_name", mapContent.get("brand_text") + "");
        params.put("product_model_name", mapContent.get("model_text") + "");
        params.put("product_mobile", transfer_phone.getText() + "");
        // The signature is the MD5 of uid, timestamp and open key joined in that order, for
        // example "7", "100" and "k" hash the string "7100k".
        params.put("sign", MD5.encode(userId + time + openKey));
        params.put("product_cover_url", "" + mapContent.get("product_cover_url"));
        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String response) {
                // Both outcomes dismiss the loading view and enable the submit button again.
                mApplication.baseViewLoadingdismiss();
                publish_submit_view.setEnabled(true);
                Map<String, Object> map = JsonUtil.getMapForJson(response);
                // Only when pasrseMessage accepts the response does the flow continue; otherwise
                // the user stays on this page.
                if (JsonUtil.pasrseMessage(map, TransferPublishSecondActivity.this)) {
                    BusinessFragemnt.ischange = true;
                    // Resets the image picker's shared selection so the next listing starts with
                    // no pictures.
                    Bimp.tempSelectBitmap.clear();
                    Bimp.max = 0;
                    // Broadcast with action "data.broadcast.action" so registered receivers can
                    // refresh.
                    Intent intent = new Intent("data.broadcast.action");
                    sendBroadcast(intent);
                    Intent ToPublishSuccessPage = new Intent(TransferPublishSecondActivity.this, BusinessPublishResultActivity.class);
                    ToPublishSuccessPage.putExtra("product_style_id", "" + mapContent.get("product_style_id"));
                    ToPublishSuccessPage.putExtra("product_type", "1");
                    // IsEdit travels as the text "true" or "false".
                    ToPublishSuccessPage.putExtra("IsEdit", "" + IsEdit);
                    startActivity(ToPublishSuccessPage);
                    // Finishes each registered activity that is not null and not already
                    // finishing, including this one, once the result page has been started.
                    for (int i = 0; i < PublicWay.activityList.size(); i++) {
                        if (PublicWay.activityList.get(i) != null && !PublicWay.activityList.get(i).isFinishing()) {
                            PublicWay.activityList.get(i).finish();
                        }
                    }

                }
            }

            @Override
            public void reqError(String error) {
                publish_submit_view.setEnabled(true);
                mApplication.baseViewLoadingdismiss();
            }
        };
        // The same non-empty editor map check as above chooses the product/update endpoint over
        // product/create.
        if (TransfrtPublishEditorMap != null && TransfrtPublishEditorMap.size() > 0) {
            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/update", params, volleyRequest, "product/update");
        } else {
            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/create", params, volleyRequest, "product/create");
        }
    }
}
