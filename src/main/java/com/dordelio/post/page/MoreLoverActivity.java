/*
 * Lists the users who liked one content item, identified by the to_content_type and to_content_id
 * intent extras, ten per page, and opens a user's account when a row is tapped. LoveRequest posts
 * a signed request for page pagenum. On success, pull_tools clears the rows first if pull_flag is
 * 1 (pull-to-refresh), then the page is appended and pagenum advances. Further pages load when
 * scrolling stops at the bottom, while dataLoadEnd is false and no request is pending (isLand).
 * Failures and a missing network show the reload view, whose tap sends the request again.
 */
package com.dordelio.post.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.MoreLoverAdapter;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.InterfaceUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//赞的人
public class MoreLoverActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    /**
     * Container hidden when a request fails or is rejected, and shown again before each new
     * request.
     */
    private View data_list_view;
    private PullableListView lvMoreLover;
    private List<Map<String, Object>> listMap;
    private MoreLoverAdapter adapter;
    private View footerView;
    private TextView loadstateTv;
    private PullToRefreshLayout myteam_list_view;
    private View NoDataView;

    /**
     * Next page to request; starts at 1 and grows only when a non-empty page arrives, so it stays
     * 1 until something has loaded.
     */
    private int pagenum=1;
    private int pagemax=10;
    private PullToRefreshLayout pullToRefresh;
    private int pull_flag=2;//1下拉刷新，
    /**
     * Set when a page comes back empty so scroll loading stops; cleared by pull_tools on a
     * refresh.
     */
    private boolean dataLoadEnd = false;
    /**
     * True from a scroll-triggered request until its callback runs, blocking duplicate requests
     * from repeated idle events.
     */
    private boolean isLand = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_lover);
        baseInitViewLoading();
        initView();
        ScrollListener();
        LoveRequest();
    }

    private void initView(){
        footerView = LayoutInflater.from(this).inflate(R.layout.allview_footer_more, null);
        myteam_list_view = (PullToRefreshLayout) findViewById(R.id.myteam_list_view);
        myteam_list_view.setOnRefreshListener(new MyListener());
        loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);

        lvMoreLover= (PullableListView) findViewById(R.id.lv_lover);
        listMap = new ArrayList<Map<String, Object>>();
        adapter = new MoreLoverAdapter(this,listMap);
        lvMoreLover.setAdapter(adapter);
        // Added as not selectable, so the click listener ignores it, but it counts toward
        // getCount, so it is the last position in the scroll check.
        lvMoreLover.addFooterView(footerView,null,false);
        // Pull-up is off; more pages come from the scroll listener instead.
        lvMoreLover.setCanPullUp(false);
        data_list_view=findViewById(R.id.data_list_view);
        NoDataView=findViewById(R.id.base_reload);
        NoDataView.setOnClickListener(this);

        ivBack= (ImageView) findViewById(R.id.iv_setting_back);
        ivBack.setOnClickListener(this);
        //点击跳转到该用户的主页
        lvMoreLover.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // isFastDoubleClick drops a second quick tap so the account page isn't opened
                // twice; the row's user_id is passed as a string.
                if(!CommonUtils.isFastDoubleClick()){
                    InterfaceUtils.toMyAccount(MoreLoverActivity.this,""+listMap.get(i).get("user_id"));
                }
            }
        });
    }

    private void ScrollListener(){
        lvMoreLover.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 滚到底部
                    case SCROLL_STATE_IDLE:
                        // Loads only when scrolling stops with the footer, the last item, in view,
                        // the end hasn't been reached and no request is pending.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (!dataLoadEnd) {
                                loadstateTv.setText("正在加载...");
                                if (isLand == false) {
                                    isLand = true;
                                    LoveRequest();
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_setting_back://返回
                onBackPressed();
                break;
            case R.id.base_reload://重新加载
                // If no page has loaded yet (pagenum 1), the retry runs as a refresh, so
                // pull_tools resets dataLoadEnd and clears rows; with pagenum 3 it appends page 3
                // to what is shown.
                pull_flag = pagenum == 1 ? 1 : 2;
                LoveRequest();
                break;
        }
    }

    class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            // Kept so the refresh animation can be finished when the response or error arrives.
            pullToRefresh=pullToRefreshLayout;
            pull_flag=1;
            pagenum=1;
            LoveRequest();
        }
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        }
    }

    //获取赞数据
    private void LoveRequest(){
        if (NetWorkHelper.isNetworkAvailable(this)) {
            dismissReloadViewLoading();
            data_list_view.setVisibility(View.VISIBLE);
            showBaseViewLoading();
            Map<String, String> params = new HashMap<String, String>();
            String userid = "" + Mysharedpreference.getstring(MoreLoverActivity.this, "login_info", "user_id");
            String open_key=""+Mysharedpreference.getstring(this, "login_info", "open_key");
            String timestamp=""+System.currentTimeMillis()/1000;
            // Content type and id are read from the launching intent on every request, so every
            // page asks about the same item.
            params.put("to_content_type", getIntent().getStringExtra("to_content_type"));
            params.put("to_content_id", getIntent().getStringExtra("to_content_id"));
            params.put("perpage", "" + pagemax);
            params.put("page", "" + pagenum);
            params.put("uid",userid);
            params.put("timestamp", timestamp);
            // The sign is the MD5 of uid, timestamp in seconds and open_key, concatenated in that
            // order.
            params.put("sign", MD5.encode(userid+timestamp+open_key));
            final VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {
                @Override
                public void reqSuccess(String result) {
                    dismissBaseViewLoading();
                    // pull_tools runs before the rows are added, so a refresh replaces the list
                    // instead of appending to it.
                    pull_tools();
                    isLand = false;
                    Map<String, Object> Lovemap = JsonUtil.getMapForJson(result);
                    if (JsonUtil.pasrseMessage(Lovemap,MoreLoverActivity.this)) {
                        List<Map<String, Object>> newlist = JsonUtil.getlistForJson(Lovemap.get("lovers").toString());
                        // A non-empty page is appended and advances pagenum; an empty one sets
                        // dataLoadEnd and shows either the reload view, if nothing is listed, or
                        // the footer's end text.
                        if (newlist != null && newlist.size() > 0) {
                            loadstateTv.setText("加载完成");
                            pagenum ++;
                            listMap.addAll(newlist);
                            adapter.notifyDataSetChanged();
                        } else {
                            dataLoadEnd = true;
                            if (adapter.getCount() <= 0) {
                                //暂无数据
                                showReloadViewLoading(1);
                            } else {
                                loadstateTv.setText("已经没有更多了");
                            }
                        }
                    }else{
                        //暂无数据
                        data_list_view.setVisibility(View.GONE);
                        showReloadViewLoading(1);
                    }
                }

                @Override
                public void reqError(String error) {
                    isLand = false;
                    // Errors skip pull_tools: the rows stay, only a pending pull-to-refresh
                    // animation is finished, and pull_flag returns to append mode.
                    if (pull_flag == 1 && pullToRefresh != null) {
                        pullToRefresh.refreshFinish(0);
                    }
                    pull_flag = 2;
                    //暂无数据
                    data_list_view.setVisibility(View.GONE);
                    showReloadViewLoading(1);
                }
            };
            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL + "lover/lovers", params, volleyRequest, "lover/morelovers1");
        } else {
            // Without a network no request is sent; the reload view lets the user try again.
            showReloadViewLoading(1);
        }
    }
    /**
     * 刷新数据
     */
    private void pull_tools(){
        // Only flag 1 is handled: it resets dataLoadEnd, finishes the refresh animation, clears
        // the rows and returns pull_flag to 2.
        switch (pull_flag) {
            case 1:
                dataLoadEnd = false;
                if(pullToRefresh!=null){
                    pullToRefresh.refreshFinish(0);
                }
                adapter.clearList();
                adapter.notifyDataSetChanged();
                pull_flag=2;
                break;
            default:
                break;
        }
    }
}
