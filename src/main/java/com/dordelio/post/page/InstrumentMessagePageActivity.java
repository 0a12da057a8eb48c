/*
 * Shows one instrument's detail page. onCreate reads the instrument id from the launching Intent
 * and the stored login user id and open key. findid then binds the views and builds the picture
 * pager helper and the related-products grid adapter, and InitView starts the single detail
 * request. When the response arrives, DetailRequest fills the text fields, loads the brand icon,
 * hands the picture URLs to the pager helper and appends related products to the list the grid
 * reads. Tapping a grid item opens WantSellDetailActivity with that product's id.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.BusinessPublishResultGridAdapter;
import com.dordelio.post.page.PageUtil.TransferPageDetailsImageUtil;
import com.dordelio.post.ui.RoundImageView;
import com.dordelio.post.ui.ScaleView.HackyViewPager;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.ToolUtil;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 乐器资料页面
 */

public class InstrumentMessagePageActivity extends BaseActivity implements View.OnClickListener {
    private BaseApplication mApplication;
    private TextView head_back, head_text, brand_ic, transfer_title, transfe_details_text, brand_introduce_text, instrument_guide_price, instrument_type,
            instrument_brand, instrument_model;
    private GridView Instrument_page_gridview;
    private HackyViewPager viewPager;
    /**
     * Count of pictures in the last response; it is set together with Imguirstr before both reach
     * the pager helper.
     */
    private int Length = 0;
    /**
     * Still null when findid builds the pager helper; DetailRequest fills it later and passes it
     * on through SetImgeArrayDate.
     */
    private String[] Imguirstr = null;

    private RoundImageView imstrument_img;

    private TransferPageDetailsImageUtil transferPageDetailsImageUtil;
    private String ImageCompressType = "";
    private View transfer_image_view, page_gridview_view;
    private DisplayImageOptions optionsImage;

    private BusinessPublishResultGridAdapter InstrumentGridAdapter;// 商家发表转让信息适配器
    /**
     * The grid adapter is given this same list object, so rows must be added to it in place and
     * followed by notifyDataSetChanged for the grid to change.
     */
    private List<Map<String, Object>> InstrumentGridMap = new ArrayList<Map<String, Object>>(); //乐器购买适配器数据源
    private String instrument_id;

    /**
     * Empty until onCreate reads the login_info preferences; both values feed the request uid and
     * signature.
     */
    private String userId = "";
    private String openKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instrument_message_page);
        // Sent unchanged as the instrument_id request parameter, so a caller that omits the extra
        // sends a null value.
        instrument_id = getIntent().getStringExtra("instrument_id");
        /**
         * 获取UserId和openKey;
         */
        userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
        // The "" prefix makes both fields non-null Strings; a missing preference becomes the text
        // "null" rather than a null reference.
        openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");

        // findid must run before InitView, because InitView sets text and listeners on the views,
        // and DetailRequest uses mApplication, both of which findid assigns.
        findid();

        InitView();
    }

    private void findid() {
        mApplication = (BaseApplication) getApplication();
        optionsImage = mApplication.initDisplayImageOptions();

        head_back = (TextView) findViewById(R.id.head_back);
        head_text = (TextView) findViewById(R.id.head_text);
        brand_ic = (TextView) findViewById(R.id.brand_ic);
        transfer_title = (TextView) findViewById(R.id.transfer_title);
        transfe_details_text = (TextView) findViewById(R.id.transfe_details_text); //详情介绍
        brand_introduce_text = (TextView) findViewById(R.id.brand_introduce_text); //品牌介绍

        imstrument_img = (RoundImageView) findViewById(R.id.imstrument_img);    //乐器品牌图标
        instrument_guide_price = (TextView) findViewById(R.id.instrument_guide_price);    //指导价格
        instrument_type = (TextView) findViewById(R.id.instrument_type);    //乐器分类
        instrument_brand = (TextView) findViewById(R.id.instrument_brand);    //乐器品牌
        instrument_model = (TextView) findViewById(R.id.instrument_model);    //乐器型号名称

        Instrument_page_gridview = (GridView) findViewById(R.id.transfer_page_gridview);    //乐器品牌相关乐器
        page_gridview_view = findViewById(R.id.page_gridview_view);    //乐器品牌相关乐器绑定view


        transfer_image_view = findViewById(R.id.transfer_image_view);
        viewPager = (HackyViewPager) findViewById(R.id.transfer_image);
        MYTypeface.myTypeface(this, head_back, brand_ic);

        // Built with the still-null picture array and an empty compress type; the real URLs arrive
        // later through SetImgeArrayDate, followed by initViewPager.
        transferPageDetailsImageUtil = new TransferPageDetailsImageUtil(Imguirstr, this, optionsImage,                             //当前活动传图部分图片适配器
                viewPager, ImageCompressType);                                                             //和部分图片点击监听类

        InstrumentGridAdapter = new BusinessPublishResultGridAdapter(this, InstrumentGridMap, MYTypeface.myTypeface(getApplicationContext()), 10);            //发表转让信息
        Instrument_page_gridview.setAdapter(InstrumentGridAdapter);

        // Makes the picture area a square as wide as the screen, e.g. a 1080 px wide screen gives
        // a 1080 × 1080 area.
        ViewGroup.LayoutParams linearParams = transfer_image_view.getLayoutParams();        //viewpager宽高
        linearParams.width = ToolUtil.getScreenWidth(getApplicationContext());
        linearParams.height = linearParams.width;
        transfer_image_view.setLayoutParams(linearParams);
    }

    private void InitView() {
        head_text.setText("乐器资料");
        head_back.setOnClickListener(this);

        DetailRequest(instrument_id);

        Instrument_page_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // isFastDoubleClick filters out rapid repeated taps, so one quick double tap opens
                // only one detail page.
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(InstrumentMessagePageActivity.this, WantSellDetailActivity.class);
                    // The tapped row's product_id is passed under the transaction_id key; the ""
                    // prefix turns a missing id into the text "null".
                    intent.putExtra("transaction_id", "" + InstrumentGridMap.get(position).get("product_id"));
                    startActivity(intent);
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
            default:
                break;
        }
    }

    // 乐器资料详细页面部分数据请求
    private void DetailRequest(String instrument_id) {
        // The loading view shown here is dismissed at the start of both reqSuccess and reqError.
        mApplication.baseViewLoadingshow(InstrumentMessagePageActivity.this);
        // Unix time in seconds as text, e.g. 1234567890123 ms becomes "1234567890".
        String time = System.currentTimeMillis() / 1000 + "";
        Map<String, String> params = new HashMap<String, String>();
        // Asks only for the first page of ten related products; this class never requests another
        // page.
        params.put("page", 1 + "");
        params.put("perpage", 10 + "");
        params.put("instrument_id", instrument_id);
        params.put("uid", userId);
        params.put("timestamp", time);
        // The signature is the MD5 of uid, timestamp and open key joined in that order, e.g. "42"
        // + "1234567890" + key. The same time string must also go out as the timestamp parameter.
        params.put("sign", MD5.encode(userId + time + openKey));

        VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {
            @Override
            public void reqSuccess(String response) {
                mApplication.baseViewLoadingdismiss();
                Map<String, Object> DataMap = JsonUtil.getMapForJson(response);
                // pasrseMessage decides whether the response counts as success; when it returns
                // false, no view on the page is updated.
                if (JsonUtil.pasrseMessage(DataMap, InstrumentMessagePageActivity.this)) {

                    // The nested instrument object is turned back into text with + "" and parsed
                    // again into its own map.
                    Map<String, Object> InstrumentMap = JsonUtil.getMapForJson(DataMap.get("instrument") + ""); //乐器品牌信息

                    transfer_title.setText(InstrumentMap.get("instrument_name") + ""); //乐器名称Title；

                    //设置"乐器品牌详细描述介绍。
                    transfe_details_text.setText(InstrumentMap.get("instrument_content") + "");
                    //设置"品牌历史描述介绍。

                    brand_introduce_text.setText(InstrumentMap.get("instrument_brand_content") + "");

                    //设置参考价格
                    String instrument_price_max = "" + InstrumentMap.get("instrument_price_max");
                    // A max price that is empty or "0" means a single price. Min 300 with max 0
                    // shows "¥300"; min 300 with max 800 shows "¥300 ~ 800".
                    if (StringUtils.isEmpty(instrument_price_max) || instrument_price_max.equals("0")) {
                        instrument_guide_price.setText("¥" + InstrumentMap.get("instrument_price_min"));
                    } else {
                        instrument_guide_price.setText("¥" + InstrumentMap.get("instrument_price_min") + " ~ "
                                + InstrumentMap.get("instrument_price_max"));
                    }

                    String instrument_brand_nickname = "" + InstrumentMap.get("instrument_brand_nickname");
                    // The brand shows "name/nickname" when a nickname is present, otherwise only
                    // the name.
                    if (StringUtils.isEmpty(instrument_brand_nickname)) {
                        instrument_brand.setText("" + InstrumentMap.get("instrument_brand_name"));
                    } else {
                        instrument_brand.setText(InstrumentMap.get("instrument_brand_name") + "/" + InstrumentMap.get("instrument_brand_nickname"));
                    }

                    //设置乐器分类
                    instrument_type.setText(InstrumentMap.get("product_class_name") + "-" + InstrumentMap.get("product_style_name"));

                    //                 乐器型号
                    instrument_model.setText("" + InstrumentMap.get("instrument_model_name"));
                    // 获取乐器品牌图片;

                    mApplication.imageLoader.displayImage(InstrumentMap.get("instrument_brand_cover_url") + "", imstrument_img, optionsImage);


                    try {
                        // instrument_pics is read as a JSON array of picture URLs. If it fails to
                        // parse, the JSONException skips both SetImgeArrayDate and initViewPager,
                        // so the pager keeps its earlier state.
                        JSONArray array = new JSONArray(InstrumentMap.get("instrument_pics") + "");
                        Length = array.length();
                        Imguirstr = new String[Length];
                        for (int i = 0; i < Length; i++) {
                            if (Length > 0) {
                                Imguirstr[i] = array.get(i).toString();
                            }

                        }
                        // The array is handed over first and initViewPager runs after it, so the
                        // pager is built from the new URLs.
                        transferPageDetailsImageUtil.SetImgeArrayDate(Imguirstr, "");
                        transferPageDetailsImageUtil.initViewPager();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    List<Map<String, Object>> ProductsMap = JsonUtil.getlistForJson(DataMap.get("products") + "");

                    // Products are appended to the adapter's shared list; with none, the whole
                    // related-products section is hidden.
                    if (null != ProductsMap && ProductsMap.size() > 0) {
                        InstrumentGridMap.addAll(ProductsMap);
                        InstrumentGridAdapter.notifyDataSetChanged();
                    } else {
                        page_gridview_view.setVisibility(View.GONE);
                    }


                }
            }

            @Override
            public void reqError(String error) {
                // On failure the loading view closes and a toast is shown, and the views keep
                // their layout defaults.
                mApplication.baseViewLoadingdismiss();
                MyToast.showToast(InstrumentMessagePageActivity.this, "数据请求失败");
            }
        };
        // The last argument is the request tag, here the same text as the endpoint path.
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "instrument/detail", params, volleyRequest, "instrument/detail");
    }
}
