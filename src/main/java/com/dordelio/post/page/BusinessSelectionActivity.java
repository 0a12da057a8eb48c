/*
 * Shows a curated album: a header image, share data and a paged product grid loaded from
 * chosen/products for the container_id intent extra. onCreate binds views, wires listeners and
 * fetches the first page. Later pages load when the scroll listener sees the bottom status text on
 * screen. isLand blocks overlapping requests, and dataLoadEnd stops paging once a page comes back
 * empty. Pull to refresh resets pagenum to 1 and sets pull_flag to 1, so pull_tools clears the old
 * rows when the next response or error arrives. Each successful response also overwrites the
 * header advert fields used by the header tap and the share fields used by share().
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.BusinessPageClick;
import com.dordelio.post.adapter.BusinessProductAdapter;
import com.dordelio.post.ui.SharePopupWindow;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableScrollView;
import com.dordelio.post.umeng.ShareInfo;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.ScreenUtils;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.ViewUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//业务流程 精选专辑
//传入参数: container_id
public class BusinessSelectionActivity extends BaseActivity implements View.OnClickListener {

    private View view_back;
    private View view_share;
    private TextView tv_share_ic;    //分享按钮
    private GridView grid_products;
    private ImageView iv_top_bg;    //顶部图片

    private String userId = "";
    private String openKey = "";

    private String type;
    private String url;
    private String id;
    private String shareTitle = "";
    private String shareImage = "";
    private String share_url = "";

    private BusinessProductAdapter adapter;
    private List<Map<String, Object>> listMap;
    /**
     * pagenum is the next page to request and advances only after a non-empty page; pagemax is
     * sent as perpage.
     */
    private int pagenum = 1;
    private int pagemax = 10;
    /**
     * 1 means a pull to refresh is waiting for its response, and 2 means normal paging; pull_tools
     * and the offline branch put it back to 2.
     */
    private int pull_flag = 2;
    /**
     * dataLoadEnd is true once a page returns no rows, and isLand is true while a request is in
     * flight.
     */
    private boolean dataLoadEnd = false;
    private boolean isLand = false;

    private PullToRefreshLayout refresh_view;
    private PullableScrollView scroll_view;
    /**
     * Set only in onRefresh, which is also the only place that sets pull_flag to 1, so it is
     * non-null whenever the pull_flag == 1 paths use it.
     */
    private PullToRefreshLayout pullToRefresh;
    private SharePopupWindow shareWindow;//分享窗口

    private TextView loadstate_tv_down;  //滚动位置显示器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_selection);

        initView();
        setListener();
        productRequest();
    }

    private void initView() {
        baseInitViewLoading();
        view_back = findViewById(R.id.view_back);
        view_share = findViewById(R.id.view_share);
        tv_share_ic = (TextView) findViewById(R.id.tv_share_ic);
        iv_top_bg = (ImageView) findViewById(R.id.iv_top_bg);
        grid_products = (GridView) findViewById(R.id.grid_products);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refresh_view.setOnRefreshListener(new MyListener());
        grid_products.setFocusable(false);
        view_back.setOnClickListener(this);
        view_share.setOnClickListener(this);
        iv_top_bg.setOnClickListener(this);
        MYTypeface.myTypeface(BusinessSelectionActivity.this, tv_share_ic);
        scroll_view = (PullableScrollView) findViewById(R.id.scroll_view);
        loadstate_tv_down = (TextView) findViewById(R.id.loadstate_tv_down);
        listMap = new ArrayList<>();
        adapter = new BusinessProductAdapter(this, listMap);
        grid_products.setAdapter(adapter);
    }

    private void setListener(){
        grid_products.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BusinessSelectionActivity.this, WantSellDetailActivity.class);
                intent.putExtra("transaction_id",""+listMap.get(position).get("product_id"));
                startActivity(intent);
            }
        });
        scroll_view.setScrollViewListener(new PullableScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(PullableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The status text sits below the grid, so seeing it on screen means the user has
                // scrolled to the end.
                if (ViewUtils.isInScreen(BusinessSelectionActivity.this, loadstate_tv_down)) {
                    if (!dataLoadEnd) {
                        loadstate_tv_down.setText("正在加载...");
                        // Scroll events fire many times per gesture; without this flag each one
                        // would send another request for the same page. Both callbacks and the
                        // offline branch clear it.
                        if (!isLand) {
                            isLand = true;
                            productRequest();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped here for the back and share buttons; the header's are
        // dropped inside BusinessPageClick.toClick.
        if (v.getId() != R.id.iv_top_bg && CommonUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.view_back:
                onBackPressed();
                break;
            case R.id.view_share:
                share();
                break;
            case R.id.iv_top_bg:
                // type, url and id hold the advert values from the latest successful response and
                // are null until one arrives.
                BusinessPageClick.toClick(BusinessSelectionActivity.this, type, url,id,"");
                break;
        }
    }

    /**
     * Only refresh is handled here; loading more is driven by the scroll listener, so onLoadMore
     * does nothing.
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            pullToRefresh = pullToRefreshLayout;
            pull_flag = 1;
            pagenum = 1;
            productRequest();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }

    //分享
    private void share() {
        // The title, image and link come from the last successful response and are empty strings
        // before it arrives.
        ShareInfo shareInfo = new ShareInfo("", shareTitle, "POST音乐专栏", "", shareImage, share_url, 3);
        shareWindow = new SharePopupWindow(this, shareInfo);
        shareWindow.showAtLocation((View) findViewById(R.id.business_selection),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //加载数据
    private void productRequest() {
        // The credentials are read again on every request, so each page is signed with the current
        // login.
        userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");

        // When offline, no request is sent; the branch below just resets state and shows the
        // reload view.
        if (NetWorkHelper.isNetworkAvailable(BusinessSelectionActivity.this)) {
            dismissReloadViewLoading();
            scroll_view.setVisibility(View.VISIBLE);
            showBaseViewLoading();
            String time = "" + System.currentTimeMillis() / 1000;
            Map<String, String> params = new HashMap<>();
            params.put("uid", userId);
            params.put("timestamp", time);
            params.put("sign", MD5.encode(userId + time + openKey));
            params.put("page", pagenum + "");
            params.put("perpage", pagemax + "");
            // The album is chosen only by the container_id extra, which is sent as passed in.
            params.put("container_id", getIntent().getStringExtra("container_id"));

            VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {

                @Override
                public void reqSuccess(String result) {
                    dismissBaseViewLoading();
                    // This must run before rows are added: on a refresh it clears the old list, so
                    // the new page 1 replaces it instead of being appended and then wiped.
                    pull_tools();
                    isLand = false;
                    Map<String, Object> map = JsonUtil.getMapForJson(result);
                    if (JsonUtil.pasrseMessage(map, BusinessSelectionActivity.this)) {
                        type = ""+map.get("advert_type");
                        url = ""+map.get("advert_url");
                        id = ""+map.get("advert_id");
                        shareTitle = ""+map.get("chosen_name");
                        shareImage = ""+map.get("chosen_cover_url");
                        share_url = ""+map.get("share_url");
                        String imageUrl = ""+map.get("chosen_cover_url");
                        if (!StringUtils.isEmpty(imageUrl)){
                            ImagePicker.getInstance().getImageLoader().displayImage(BusinessSelectionActivity.this,imageUrl,iv_top_bg,0,0);
                        }
                        // Both scales default to 1, which gives a square header. The height is
                        // screenWidth / scale_x * scale_y in integer steps; for example, width
                        // 1080 with 16:9 gives 1080/16 = 67, then 67*9 = 603.
                        int scale_x = 1;
                        int scale_y = 1;
                        if (!StringUtils.isEmpty(""+map.get("scale_x"))){
                            scale_x = Integer.parseInt(""+map.get("scale_x"));
                        }
                        if (!StringUtils.isEmpty(""+map.get("scale_y"))){
                            scale_y = Integer.parseInt(""+map.get("scale_y"));
                        }
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.height = ScreenUtils.getScreenWidth(BusinessSelectionActivity.this) / scale_x * scale_y;
                        iv_top_bg.setLayoutParams(params);
                        List<Map<String, Object>> list = JsonUtil.getlistForJson(""+map.get("products"));
                        // A non-empty page is appended and advances pagenum, and dataLoadEnd is
                        // cleared again so scrolling keeps paging.
                        if (list != null && list.size()>0){
                            dataLoadEnd = false;
                            loadstate_tv_down.setText("加载完成");
                            pagenum++;
                            listMap.addAll(list);
                            adapter.notifyDataSetChanged();
                        }else {
                            dataLoadEnd = true;
                            if (adapter.getCount() <= 0){
                                showReloadViewLoading(2);
                            }else {
                                loadstate_tv_down.setText("已经没有更多了");
                            }
                        }
                    } else {
                        // A rejected response hides the whole content and shows the reload view
                        // with 1, the same as a network error.
                        scroll_view.setVisibility(View.GONE);
                        showReloadViewLoading(1);
                    }
                }

                @Override
                public void reqError(String error) {
                    // Errors also run pull_tools, so a pending refresh stops its spinner and
                    // clears the list.
                    pull_tools();
                    isLand = false;
                    scroll_view.setVisibility(View.GONE);
                    showReloadViewLoading(1);
                }
            };

            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "chosen/products", params, volleyRequest, "chosen/products");
        } else {
            // Clearing isLand lets a later scroll retry, and a pending refresh spinner is stopped
            // here because no callback will do it.
            isLand = false;
            if (pull_flag == 1) {
                pullToRefresh.refreshFinish(0);
                pull_flag = 2;
            }
            showReloadViewLoading(1);
        }
    }

    /**
     * Finishes a pending pull to refresh by stopping its spinner, emptying the rows and returning
     * to normal mode; in mode 2 it does nothing.
     */
    private void pull_tools() {
        switch (pull_flag) {
            case 1:
                pullToRefresh.refreshFinish(0);
                listMap.clear();
                adapter.notifyDataSetChanged();
                pull_flag = 2;
                break;
            case 2:
                break;
        }
    }
}
