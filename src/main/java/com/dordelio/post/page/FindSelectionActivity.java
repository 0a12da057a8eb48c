/*
 * Shows a paged list of explore items under a tappable header image and loads the pages from the
 * chosen/explores endpoint. onCreate builds the views and listeners, then requests page 1. Each
 * successful response fills the header, share and advert fields and appends its items to listMap,
 * which the adapter shares. Scrolling to the footer requests the next page unless a request is
 * already running (isLand) or an empty page has come back (dataLoadEnd). A pull-down refresh
 * resets pagenum to 1 and sets pull_flag, and pull_tools then clears the old rows only when the
 * response or failure arrives.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.BusinessPageClick;
import com.dordelio.post.adapter.FindSelectionAdapter;
import com.dordelio.post.ui.SharePopupWindow;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.umeng.ShareInfo;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.ScreenUtils;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 精选
 */
public class FindSelectionActivity extends BaseActivity implements View.OnClickListener{
    private View view_share;
    private View view_back;
    private TextView tv_share_ic;
    private PullableListView findList;// 发现列表
    private FindSelectionAdapter adapter;
    private List<Map<String, Object>> listMap;

    private String userId = "";
    private String openKey = "";
    /**
     * Share values are filled from each successful response and stay empty strings until the first
     * one arrives.
     */
    private String  shareTitle= "", shareImage= "", share_url= "";
    private SharePopupWindow shareWindow;

    private View NoDataView;

    private PullToRefreshLayout list_view;
    /**
     * Captured in onRefresh. pull_tools only calls refreshFinish on it when pull_flag is 1, which
     * onRefresh sets in the same step.
     */
    private PullToRefreshLayout pullToRefresh;
    private LayoutInflater inflater;
    private ImageView iv_top_bg;

    /**
     * Next page to request: it starts at 1, goes up after each non-empty page and goes back to 1
     * on pull-down refresh.
     */
    private int pagenum = 1;
    /**
     * Page size, sent as perpage.
     */
    private int pagemax = 10;
    /**
     * 1 means a pull-down refresh is pending, so the next response clears the list first; 2 is the
     * normal append mode.
     */
    private int pull_flag = 2;
    /**
     * Becomes true when a page comes back empty and stops scroll-triggered loads until a refresh
     * resets it.
     */
    private boolean dataLoadEnd = false;
    /**
     * True while a request is in flight, so a second scroll to the bottom does not fire a
     * duplicate request.
     */
    private boolean isLand = false;

    /**
     * Advert fields from the last successful response, passed on when the header image is tapped;
     * null before that.
     */
    private String type,url,id;
    private TextView loadstateTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_selection);
        // initView must run before setListener because the listeners attach to findList. The
        // request comes last so its callbacks find the views already bound.
        initView();
        setListener();
        productRequest();
    }

    private void initView() {
        //设置loading样式
        baseInitViewLoading();
        inflater = LayoutInflater.from(this);

        view_back = findViewById(R.id.view_back);
        view_share = findViewById(R.id.view_share);
        tv_share_ic = (TextView) findViewById(R.id.tv_share_ic);
        view_back.setOnClickListener(this);
        findList = (PullableListView) findViewById(R.id.find_list_view);
        list_view = (PullToRefreshLayout) findViewById(R.id.list_view);
        list_view.setOnRefreshListener(new MyListener());

        // Header and footer are added before setAdapter; older platform versions of ListView
        // reject addHeaderView once an adapter is set.
        initHeadAndFooter();
        listMap = new ArrayList<>();
        // The adapter holds the same listMap instance, so addAll and clear on listMap followed by
        // notifyDataSetChanged update the list.
        adapter = new FindSelectionAdapter(this, listMap);
        findList.setAdapter(adapter);

        NoDataView = findViewById(R.id.base_reload);
        NoDataView.setOnClickListener(this);
        view_share.setOnClickListener(this);
        MYTypeface.myTypeface(this,tv_share_ic);
    }

    private void initHeadAndFooter() {
        View headerView = inflater.inflate(R.layout.head_selection_layout, null);
        iv_top_bg = (ImageView) headerView.findViewById(R.id.iv_top_bg);
        iv_top_bg.setOnClickListener(this);
        findList.addHeaderView(headerView);


        View footerView = inflater.inflate(R.layout.allview_footer_more, null);
        loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);
        // Passing false makes the footer row non-selectable; it has no data object.
        findList.addFooterView(footerView,null, false);
    }

    private void setListener(){

        findList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent details = new Intent(FindSelectionActivity.this, TeamPageDetailActivity.class);
                // The header occupies position 0, so tapped position 1 maps to listMap index 0.
                details.putExtra("transaction_id", "" + listMap.get(position-1).get("explore_id"));
                startActivity(details);
            }
        });

        findList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                    if (!dataLoadEnd) {
                        loadstateTv.setText("正在加载...");
                        // The footer text changes even during a pending load; only the request
                        // itself is guarded.
                        if (!isLand) {
                            isLand = true;
                            productRequest();
                        }
                    }
                }
            }


            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_back:
                onBackPressed();
                break;
            case R.id.iv_top_bg:
                BusinessPageClick.toClick(FindSelectionActivity.this,type,url,id,"");
                break;
            case R.id.view_share:
                share();
                break;
            case R.id.base_reload:
                productRequest();
                break;
            default:
                break;
        }
    }

    private void share(){
        // Uses whatever the last successful response stored; before any response, the title, image
        // and URL are empty.
        ShareInfo shareInfo = new ShareInfo("", shareTitle, "POST音乐专栏", "", shareImage, share_url, 3);
        shareWindow = new SharePopupWindow(this, shareInfo);
        shareWindow.showAtLocation((View) findViewById(R.id.find_selection), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void productRequest() {
        // Credentials are read again on every call, so a login change is picked up by the next
        // page request.
        userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");
        if (NetWorkHelper.isNetworkAvailable(this)) {
            dismissReloadViewLoading();
            list_view.setVisibility(View.VISIBLE);
            findList.setVisibility(View.VISIBLE);
            showBaseViewLoading();
            // Set here as well as in the scroll listener, so refresh and reload requests also
            // block scroll-triggered loads.
            isLand = true;

            // The timestamp is in seconds, and the sign is the MD5 of the plain concatenation uid
            // + timestamp + openKey.
            String time_stamp = "" + System.currentTimeMillis() / 1000;
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", userId);
            params.put("timestamp", time_stamp);
            params.put("sign", MD5.encode(userId + time_stamp + openKey));
            params.put("page", pagenum + "");
            params.put("perpage", "" + pagemax);
            params.put("container_id",""+getIntent().getStringExtra("container_id"));

            VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {

                @Override
                public void reqSuccess(String result) {
                    System.out.println("====chosen/explores" + result);
                    dismissBaseViewLoading();
                    // Runs before the new items are appended, so on a refresh the old pages are
                    // cleared and page 1 then replaces them.
                    pull_tools();
                    isLand = false;

                    Map<String, Object> map = JsonUtil.getMapForJson(result);
                    if (JsonUtil.pasrseMessage(map,FindSelectionActivity.this)) { // 访问成功
                        type = "" + map.get("advert_type");
                        url = "" + map.get("advert_url");
                        id = "" + map.get("advert_id");
                        shareTitle = "" + map.get("chosen_name");
                        shareImage = "" + map.get("chosen_cover_url");
                        share_url = "" + map.get("share_url");
                        String chosen_cover_url = "" + map.get("chosen_cover_url");
                        if (!StringUtils.isEmpty(chosen_cover_url)) {
                            ImagePicker.getInstance().getImageLoader().displayImage(FindSelectionActivity.this, chosen_cover_url, iv_top_bg, 0, 0);
                        }

                        // Defaults of 1 give a square header when the response omits the ratio.
                        int scale_x = 1;
                        int scale_y = 1;
                        if (!StringUtils.isEmpty("" + map.get("scale_x"))) {
                            scale_x = Integer.parseInt("" + map.get("scale_x"));
                        }
                        if (!StringUtils.isEmpty("" + map.get("scale_y"))) {
                            scale_y = Integer.parseInt("" + map.get("scale_y"));
                        }

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1,-1);
                        // The division happens first in integer arithmetic: a screen width of 1080
                        // with scale_x 16 and scale_y 9 gives 1080/16 = 67, then 67*9 = 603
                        // pixels.
                        layoutParams.height = ScreenUtils.getScreenWidth(FindSelectionActivity.this)/scale_x*scale_y;
                        iv_top_bg.setLayoutParams(layoutParams);

                        List<Map<String, Object>> list = JsonUtil.getlistForJson("" + map.get("explores"));
                        if (list != null && list.size() > 0) {
                            // Any non-empty page re-enables scroll loading.
                            dataLoadEnd = false;
                            loadstateTv.setText("加载完成");
                            pagenum++;
                            listMap.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else { // 数据加载完毕，显示footerview为数据加载完毕
                            dataLoadEnd = true;
                            // With no rows at all, the empty/reload view is shown instead of the
                            // footer message.
                            if (adapter.getCount() <= 0) {
                                showReloadViewLoading(1);
                            } else {
                                loadstateTv.setText("已经没有更多了");
                            }
                        }

                    } else {// 请求失败,没有网络或用户登录失败，显示无网络或无数据返回
                        findList.setVisibility(View.GONE);
                        showReloadViewLoading(1);
                    }
                }

                @Override
                public void reqError(String error) {
                    dismissBaseViewLoading();
                    pull_tools();
                    // pull_tools may have just cleared listMap, so the adapter is told to redraw.
                    adapter.notifyDataSetChanged();
                    isLand = false;
                    list_view.setVisibility(View.GONE);
                    showReloadViewLoading(1);
                }
            };
            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "chosen/explores", params, volleyRequest, "chosen/explores");
        } else {
            // isLand is left alone here because this branch never set it.
            pull_tools();
            adapter.notifyDataSetChanged();
            showReloadViewLoading(1);
        }
    }

    /**
     * 上拉 下拉刷新
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Clearing is deferred to pull_tools, so the old rows stay visible while page 1 is
            // loading.
            pullToRefresh = pullToRefreshLayout;
            pull_flag = 1;
            pagenum = 1;
            productRequest();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }

    private void pull_tools() {
        // Acts only when a refresh is pending: it re-enables scroll loads, empties the list, ends
        // the refresh animation with result 0 and sets the flag back to 2 so later pages append.
        switch (pull_flag) {
            case 1:
                dataLoadEnd = false;
                listMap.clear();
                pullToRefresh.refreshFinish(0);
                pull_flag = 2;
                break;

            default:
                break;
        }
    }
}
