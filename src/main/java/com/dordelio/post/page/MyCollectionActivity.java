/*
 * Shows the signed-in user's saved products in a pull-to-refresh list, fetched page by page
 * through a signed POST to product/favorites. onCreate wires the views and listeners and then
 * requests the first page. Scrolling to the bottom requests the next page, while pull-down resets
 * pagenum to 1 and sets pull_flag so the response clears the old rows first. The shared fields
 * pagenum, dataLoadEnd and isLand coordinate paging, and tapping a row opens
 * WantSellDetailActivity for that row's product_id.
 */
package com.dordelio.post.page;

import android.content.Intent;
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
import com.dordelio.post.adapter.MyCollectionAdapter;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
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

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {
    private LayoutInflater inflater;
    private View NoDataView;

    private ImageView iv_back;
    private TextView tv_title, tv_submit;

    private PullToRefreshLayout data_list_view;
    private PullableListView collection_list;
    private TextView loadstateTv;
    private MyCollectionAdapter adapter;
    private List<Map<String, Object>> listMap;
    private BaseApplication mApplication;

    private PullToRefreshLayout pullToRefresh;

    /**
     * Both values come from the "login_info" preferences; prefixing with "" means a null result
     * becomes the text "null" rather than a null reference.
     */
    private String userId = "", openKey = "";
    /**
     * pagenum is the next page to request: it starts at 1, setProductsData increments it after
     * each non-empty page, and pull-down refresh resets it to 1. pagemax is sent as perpage.
     */
    private int pagenum = 1;
    private int pagemax = 10;

    /**
     * A value of 1 means a pull-down refresh is waiting for its response and 2 means none is;
     * pull_tools reads and resets it.
     */
    private int pull_flag = 2;
    /**
     * dataLoadEnd turns true after an empty page and stops bottom-of-list loads; isLand stays true
     * while a scroll-triggered request is pending.
     */
    private boolean dataLoadEnd = false;
    private boolean isLand = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        // initView must run first, because ScrollListener and productRequest use collection_list,
        // listMap and adapter, which it creates.
        initView();
        ScrollListener();
        productRequest();

    }

    private void initView() {
        baseInitViewLoading();
        mApplication = (BaseApplication) getApplication();
        userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setVisibility(View.GONE);
        tv_title.setText("我的收藏");

        iv_back.setOnClickListener(this);

        data_list_view = (PullToRefreshLayout) findViewById(R.id.data_list_view);
        data_list_view.setOnRefreshListener(new MyListener());
        collection_list = (PullableListView) findViewById(R.id.collection_list);
        // Pulling up is disabled, so further pages come only from the scroll listener.
        collection_list.setCanPullUp(false);
        inflater = LayoutInflater.from(this);
        View footerView = inflater.inflate(R.layout.allview_footer_more, null);
        loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);
        // The footer is added as non-selectable and shows the loading state text, so list
        // positions still match listMap indexes.
        collection_list.addFooterView(footerView, null, false);

        // The adapter shares this list, so rows are added or cleared in place and then
        // notifyDataSetChanged is called.
        listMap = new ArrayList<Map<String, Object>>();
        adapter = new MyCollectionAdapter(this, listMap);
        collection_list.setAdapter(adapter);
        NoDataView = findViewById(R.id.base_reload);
        NoDataView.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
            case R.id.base_reload:
                productRequest();
                break;

        }
    }

    /**
     * 请求数据
     */
    private void productRequest() {
        if (NetWorkHelper.isNetworkAvailable(this)) {
            dismissReloadViewLoading();
            collection_list.setVisibility(View.VISIBLE);
            showBaseViewLoading();
            // The timestamp is in seconds, and sign is the MD5 of userId, timestamp and openKey
            // joined in that order, e.g. uid "7" and timestamp "1000" sign the text "71000"
            // followed by the key.
            String timestamp = "" + (System.currentTimeMillis() / 1000);
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", userId);
            params.put("timestamp", timestamp);
            params.put("sign", MD5.encode(userId + timestamp + openKey));

            params.put("page", pagenum + "");
            params.put("perpage", pagemax + "");
            VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {
                @Override
                public void reqSuccess(String response) {
                    System.out.println("====favorites:" + response);
                    dismissBaseViewLoading();
                    // This runs before rows are appended, so on a refresh the old rows are cleared
                    // and the returned page replaces them instead of following them.
                    pull_tools();
                    isLand = false;
                    Map<String, Object> map = JsonUtil.getMapForJson(response);
                    if (JsonUtil.pasrseMessage(map, MyCollectionActivity.this)) {
                        setProductsData(JsonUtil.getlistForJson("" + map.get("products")));
                    } else {
                        collection_list.setVisibility(View.GONE);
                        showReloadViewLoading(1);
                    }
                }

                @Override
                public void reqError(String error) {
                    // Clearing isLand here as well lets a later scroll to the bottom retry after
                    // an error.
                    pull_tools();
                    isLand = false;
                    collection_list.setVisibility(View.GONE);
                    showReloadViewLoading(1);
                }
            };
            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/favorites", params, volleyRequest, "product/favorites");
        } else {
            // With no network, no request is sent, but any pending pull-down is still finished and
            // the reload view is shown.
            pull_tools();
            showReloadViewLoading(1);
        }
    }

    /**
     * 点击进入详情，滑动到底部时加载更多
     */
    private void ScrollListener() {
        collection_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
            {
                Intent intent = new Intent(MyCollectionActivity.this, WantSellDetailActivity.class);
                intent.putExtra("transaction_id", "" + listMap.get(position).get("product_id"));
                startActivity(intent);
            }
        });

        collection_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The title text switches once more than five rows have scrolled above the
                    // top.
                    if (view.getFirstVisiblePosition() > 5) {
                        tv_title.setText("点击我返回顶部");
                    } else {
                        tv_title.setText("我的收藏");
                    }
                    // The count includes the footer, so this is true when the footer row is
                    // visible.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        //滚动到底部了
                        if (!dataLoadEnd) {
                            loadstateTv.setText("正在加载...");
                            // isLand stops a second page request while one is still pending.
                            if (!isLand) {
                                isLand = true;
                                productRequest();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 下拉刷新
     */
    class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // The layout is kept so that pull_tools can finish its refresh animation once the
            // response arrives.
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
        switch (pull_flag) {
            case 1://下拉刷新
                pullToRefresh.refreshFinish(0);
                // The list is cleared, and pull_flag then returns to 2, so that later page loads
                // append rather than wipe the list.
                listMap.clear();
                adapter.notifyDataSetChanged();
                pull_flag = 2;
                break;

        }
    }

    /**
     * 数据加载完成判断是否加载的下一页数据
     */
    private void setProductsData(List<Map<String, Object>> list) {
        // For a null or empty page, the reload view is shown if nothing is listed at all;
        // otherwise the footer reports that no more rows exist.
        if (list == null || list.size() <= 0) {
            dataLoadEnd = true;
            if (adapter.getCount() <= 0) {
                showReloadViewLoading(1);
            } else {
                loadstateTv.setText("已经没有更多了");
            }
        } else {
            dataLoadEnd = false;
            loadstateTv.setText("加载完成");
            // Only a non-empty page advances pagenum, so after an empty or failed response the
            // next request asks for the same page again.
            pagenum++;
            listMap.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

}
