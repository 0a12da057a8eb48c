/*
 * Shows a paged list of nearby users fetched from "user/nearbys", and lets the current user turn
 * their own nearby visibility on or off through "setting/location/toggle". onCreate reads the
 * stored credentials and the "ISOFF" extra, and findid wires the views and loads the first page
 * only when visibility is "1". A pull-down refresh sets pull_flag to 1 and pagenum to 1, so the
 * next successful response clears the list in pull_tools before appending. Scrolling to the bottom
 * while idle fetches the next page, guarded by isLand and dataLoadEnd. On back, the current flag
 * is returned as the "ISOFF" result extra.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.NearbyHardThirdAdapter;
import com.dordelio.post.common.Contant;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreNearbyActivity extends BaseActivity implements View.OnClickListener {

    private NearbyHardThirdAdapter nearbyHardThirdAdapter;
    private PullableListView nearbyListView;
    private TextView loadstateTv, on_nearby, off_nearby;
    private ImageView head_back;
    /**
     * Set to the tapped row's position on each item click that passes the fast-double-click check.
     */
    private int ItemclickPosition = -1;
    /**
     * Any value other than 1 leaves the list untouched on success; pull_tools sets it back to 2
     * after it clears the list.
     */
    private int pull_flag = 2;//下拉刷新的flag，=1时下次请求成功后清空列表
    /**
     * Incremented only when a page returns at least one user, so a failed or empty page is asked
     * for again with the same number.
     */
    private int pagenum = 1;//页码数，默认加载第一页
    private int pagemax = 10;//每页请求的数量为10
    /**
     * Set to true once the server returns an empty page, which stops scroll-triggered loads until
     * a refresh, an error or a new page resets it.
     */
    private boolean dataLoadEnd = false;
    /**
     * Guard for a scroll-triggered request in flight; both callbacks of MoreNearbyRequest clear
     * it.
     */
    private boolean isLand = false;
    private String userId = "";//获取登录用户信息，得到用户id
    private String openKey = "";//同上
    private List<Map<String, Object>> nearbyList = new ArrayList<>();
    /**
     * Replaced in onCreate by the "ISOFF" extra, flipped by OFFNearbyRequest on success, and sent
     * back in onBackPressed.
     */
    private String ISOFFNEARBY = "0";//"1"为显示附近，"0"为关闭附近
    private TextView TitleText;
    private Typeface myTypeface;
    private View footerView;
    private BaseApplication mApplication;
    private View off_nearby_view, head_top;
    private PullToRefreshLayout pullToRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {//onCreate区域
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_nearby);
        mApplication = (BaseApplication) getApplication();
        // Concatenating with "" turns the stored value into a String, so userId and openKey are
        // never null when the signature is built.
        userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");//获取登录用户信息
        openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");//同上
        ISOFFNEARBY = getIntent().getStringExtra("ISOFF");
        // Must run before findid, because the adapter created there takes myTypeface.
        init();//初始化加载布局和字体
        findid();//findviewid区域
        ScrollListener();  //listview滑动区域
    }

    /**
     * 加载布局和字体初始化
     */
    private void init() {
        baseInitViewLoading();
        myTypeface = MYTypeface.myTypeface(this);
    }
    /*以上是onCreate中的初始化方法部分*/

    /**
     * findviewid区域
     */
    private void findid() {
        head_top = findViewById(R.id.head_top);
        head_back = (ImageView) findViewById(R.id.head_back);
        off_nearby = (TextView) findViewById(R.id.off_nearby);//切换在线和离线状态的textView
        TitleText = (TextView) findViewById(R.id.head_text);
        TitleText.setText(getString(R.string.neadby_string));

        nearbyListView = (PullableListView) findViewById(R.id.track_list_view);
        nearbyHardThirdAdapter = new NearbyHardThirdAdapter(this, nearbyList, myTypeface, 0);
        off_nearby_view = findViewById(R.id.off_nearby_view);
        on_nearby = (TextView) findViewById(R.id.on_nearby);

        nearbyListView.setAdapter(nearbyHardThirdAdapter);
        pullToRefresh = (PullToRefreshLayout) findViewById(R.id.lv_organize_team);
        pullToRefresh.setOnRefreshListener(new MyListener());
        // Pull-up is turned off; more pages are loaded from the scroll listener instead.
        nearbyListView.setCanPullUp(false);
        footerView = LayoutInflater.from(this).inflate(R.layout.allview_footer_more, null);
        loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);
        // The footer is added as not selectable, so it can't be clicked as a row, but it still
        // counts in getCount(). This is why a last visible position of getCount() - 1 means the
        // footer is on screen.
        nearbyListView.addFooterView(footerView, null, false);
        // With "0", only the off_nearby_view prompt is shown and nothing is requested. Otherwise
        // page 1 is loaded with pull_flag 1, so any rows present are cleared first.
        if (ISOFFNEARBY.equals("0")) {//如果自己处于离线状态
            off_nearby.setVisibility(View.GONE);
            off_nearby_view.setVisibility(View.VISIBLE);
        } else {
            off_nearby.setVisibility(View.VISIBLE);
            off_nearby_view.setVisibility(View.GONE);
            pull_flag = 1;
            pagenum = 1;
            toRequest();
        }
        head_back.setOnClickListener(this);
        head_top.setOnClickListener(this);
        off_nearby.setOnClickListener(this);
        off_nearby_view.setOnClickListener(this);
        on_nearby.setOnClickListener(this);
    }

    private void toRequest() {//判断网络，然后请求数据
        if (NetWorkHelper.isNetworkAvailable(this)) {
            dismissReloadViewLoading();
            nearbyListView.setVisibility(View.VISIBLE);
            MoreNearbyRequest();
        } else {
            // Offline: the reload view is shown, and a running pull refresh is ended so its
            // spinner does not stay open.
            showReloadViewLoading(0);
            if (pull_flag == 1 && pullToRefresh != null) {
                pullToRefresh.refreshFinish(0);
            }
        }
    }
    /*以上是findviewid区域*/

    /**
     * listview滑动区域
     */
    private void ScrollListener() {
        nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!CommonUtils.isFastDoubleClick()) {
                    ItemclickPosition = position;
                    // No header is added here, so position indexes nearbyList directly.
                    InterfaceUtils.toMyAccount(MoreNearbyActivity.this, "" + nearbyList.get(position).get("user_id"));
                }
            }
        });
        nearbyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//判断滚动是否停止
                    // After scrolling past the sixth row, the title becomes a hint; tapping
                    // head_top scrolls back to position 0.
                    if (view.getFirstVisiblePosition() > 5) {//如果第一个可见item位置大于5
                        TitleText.setText("点击我返回顶部");
                    } else {
                        TitleText.setText(getString(R.string.neadby_string));
                    }
                    //在滚动停止的状态下，可以看到的最后一个item也是最后一个item。且防止多次重复请求数据
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !dataLoadEnd) {
                        loadstateTv.setText("正在加载...");//正在加载
                        // loadstateTv shows the loading text at every idle stop at the bottom, but
                        // a second request is sent only when none is pending.
                        if (!isLand) {
                            isLand = true;
                            MoreNearbyRequest();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    /*以上是的listview滑动的部分*/

    /**
     * 点击事件区域
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back://顶部返回按钮
                this.onBackPressed();
                break;
            case R.id.head_top://返回列表顶部
                nearbyListView.smoothScrollToPosition(0);
                break;
            // Both buttons send the same toggle request; the success callback decides which way to
            // switch from the current ISOFFNEARBY.
            case R.id.off_nearby://可点击按钮，用于切换本人连接状态
            case R.id.on_nearby:
                OFFNearbyRequest();
                break;
            default:
                break;
        }
    }
    /*以上是点击事件区域*/


    /***
     * 请求附近的人数据
     */
    private void MoreNearbyRequest() {
        showBaseViewLoading();
        // Unix time in seconds. The same string goes into both "timestamp" and the signature, so
        // the two must stay in step.
        String time = System.currentTimeMillis() / 1000 + "";
        Map<String, String> params = new HashMap<>();
        params.put("uid", userId);
        params.put("timestamp", time + "");
        params.put("perpage", pagemax + "");
        params.put("page", pagenum + "");
        // The signature is the MD5 of userId, time and openKey joined with no separators.
        params.put("sign", MD5.encode(userId + time + openKey));
        // Coordinates come from static fields of Contant, as last stored there.
        params.put("lng", Contant.lng);
        params.put("lat", Contant.lat);
        VolleyHandler<String> ExploresRequest = new VolleyHandler<String>(mApplication) {

            @Override
            public void reqSuccess(String response) {
                dismissBaseViewLoading();
                // Runs before parsing, so during a refresh the old rows are cleared even when the
                // response reports an error or is empty.
                pull_tools();
                isLand = false;
                Map<String, Object> AllMap = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(AllMap, MoreNearbyActivity.this)) {
                    // The "users" value is turned back into text and parsed as a list of row maps.
                    List<Map<String, Object>> listMap = JsonUtil.getlistForJson(AllMap.get("users").toString());
                    if (listMap != null && listMap.size() > 0) {
                        dataLoadEnd = false;
                        loadstateTv.setText("加载完成");
                        // Example: after a refresh, page 1 arrives and pagenum goes from 1 to 2,
                        // so the next scroll to the bottom asks for page 2.
                        pagenum++;
                        nearbyList.addAll(listMap);
                        nearbyHardThirdAdapter.notifyDataSetChanged();
                    } else {
                        dataLoadEnd = true;
                        // An empty response with nothing loaded shows reload view 1; with rows
                        // already shown, only the footer text changes.
                        if (nearbyHardThirdAdapter.getCount() <= 0) {
                            showReloadViewLoading(1);
                        } else {
                            loadstateTv.setText("已经没有更多了");
                        }
                    }
                } else {//请求出错
                    pull_tools();
                    // Leaving dataLoadEnd false keeps scroll loading active, so reaching the
                    // bottom again retries the same page.
                    dataLoadEnd = false;
                    loadstateTv.setText("数据请求失败");
                }
            }

            @Override
            public void reqError(String error) {
                isLand = false;
                dataLoadEnd = false;
                // pull_tools is not called here, so pull_flag stays 1 and the old rows remain
                // until the next success clears them.
                if (pull_flag == 1 && pullToRefresh != null) {
                    pullToRefresh.refreshFinish(0);
                }
                // If more than one page has been counted, the list is kept and the failure is
                // shown in the footer; otherwise the list is hidden behind reload view 1.
                if (pagenum > 1) {
                    dismissBaseViewLoading();
                    loadstateTv.setText("数据请求失败");
                } else {
                    nearbyListView.setVisibility(View.GONE);
                    showReloadViewLoading(1);
                }
            }
        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "user/nearbys", params, ExploresRequest, "user/nearbys");
    }


    /**
     * 专门为了刷新和加载更多区域
     */
    private void pull_tools() {
        switch (pull_flag) {
            case 1:
                // Clears the adapter's own list as well as nearbyList, then redraws before page 1
                // is appended.
                nearbyHardThirdAdapter.clearList();
                nearbyList.clear();
                nearbyHardThirdAdapter.notifyDataSetChanged();
                dataLoadEnd = false;
                if (pullToRefresh != null) {
                    pullToRefresh.refreshFinish(0);
                }
                pull_flag = 2;
                break;
            default:
                break;
        }
    }

    /*以上是专门为了刷新和加载更多区域*/

    class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Keeps the layout that started the refresh, so later refreshFinish calls end that
            // same spinner.
            pullToRefresh = pullToRefreshLayout;
            pull_flag = 1;
            pagenum = 1;
            toRequest();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    }



    /**
     * 上下线切换的点击事件
     */
    private void OFFNearbyRequest() {
        // No target state is sent; the local flag is flipped only when the response parses as a
        // success message.
        showBaseViewLoading();
        String time = System.currentTimeMillis() / 1000 + "";
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", time + "");
        params.put("uid", userId);
        params.put("sign", MD5.encode(userId + time + openKey));
        VolleyHandler<String> OFFNearbyRequest = new VolleyHandler<String>(mApplication) {
            @Override
            public void reqSuccess(String response) {
                dismissBaseViewLoading();
                Map<String, Object> NearByMap = JsonUtil.getMapForJson(response);
                if (JsonUtil.pasrseMessage(NearByMap, MoreNearbyActivity.this)) {
                    if (ISOFFNEARBY.equals("1")) {
                        ISOFFNEARBY = "0";
                        off_nearby.setVisibility(View.GONE);
                        off_nearby_view.setVisibility(View.VISIBLE);
                    } else {
                        ISOFFNEARBY = "1";
                        off_nearby.setVisibility(View.VISIBLE);
                        off_nearby_view.setVisibility(View.GONE);
                        // When visibility is turned on, a fetch happens only if no rows are
                        // loaded; otherwise the existing rows are kept.
                        if (nearbyList == null || nearbyList.size() <= 0) {
                            pull_flag = 1;
                            pagenum = 1;
                            toRequest();
                        }
                    }
                }
            }

            @Override
            public void reqError(String error) {
                dismissBaseViewLoading();
                // On failure ISOFFNEARBY and the views are left as they were.
                MyToast.showToast(MoreNearbyActivity.this, "请求失败");
            }

        };
        VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "setting/location/toggle", params, OFFNearbyRequest, "setting/location/toggle");
    }


    @Override
    public void onBackPressed() {//重写返回的点击事件
        Intent intent = new Intent();
        // Returns the flag as it stands after any toggles made on this screen.
        intent.putExtra("ISOFF", ISOFFNEARBY);
        setResult(-1, intent);//-1即RESULT_OK
        finish();
        super.onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (off_nearby != null) {
            // With no user id, or when has_user_info is not "1", the toggle is hidden. Otherwise
            // it is shown only when visibility is "1", and this branch never hides it.
            if (StringUtils.isEmpty(userId)
                    || !"1".equals(Mysharedpreference.getstring(activity, "login_info", "has_user_info") + "")) {
                off_nearby.setVisibility(View.GONE);
            } else {
                if (ISOFFNEARBY.equals("1")) {
                    off_nearby.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
