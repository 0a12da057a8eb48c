/*
 * Shows the signed-in user's trades as a paged list loaded from the "personal/trades" endpoint,
 * ten rows per request. tradesRequest is the single loader: the first load, scrolling to the
 * footer, pull-to-refresh, the sold/bought filter popup, the reload view, onResume and
 * onActivityResult all funnel into it. pagenum, dataLoadEnd, isLand and pull_flag are shared state
 * that these entry points set before calling it. The reply handler first runs pull_tools, which
 * clears old rows when a refresh or filter change started the request, and then appends the new
 * page or shows the end or reload state.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.MyOrderAdapter;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.CommonUtils;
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
 * 我的交易界面
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
    //头部
    private ImageView ivBack;
    private ImageView ivPop;
    private View viewTitle;
    private PopupWindow mPopWindow;
    private TextView tvAllLover;
    private TextView tvMyLover;

    /**
     * True while the title arrow points up, meaning the popup is closed. Title taps flip it, and
     * the popup's dismiss listener always sets it back to true.
     */
    private boolean filterFlag = true;
    /**
     * Sent as the "is_mine" request parameter. It is "0" when the screen opens, "2" after choosing
     * the sold option and "1" after choosing the bought option.
     */
    private String is_mine = "0";                                                        //是否收到的
    /**
     * Request code that onActivityResult answers with a reload from page one.
     */
    private static final int CODE_CHANGE_PRICE = 1010;
    /**
     * Public and static so other screens can mark the trades as changed; onResume reloads from
     * page one when it is set and then clears it.
     */
    public static boolean isChange = false;
    private View data_list_view;
    //列表控件
    private PullableListView orderList;
    private PullToRefreshLayout list_view;

    private List<Map<String, Object>> listMap = null;
    private MyOrderAdapter adapter;
    /**
     * Set when a page comes back empty; while true the scroll listener asks for nothing more.
     * pull_tools resets it on a refresh or filter change.
     */
    private boolean dataLoadEnd = false;
    /**
     * True while a scroll-triggered request is pending, so repeated idle events at the bottom
     * don't send duplicates. Both the success and error callbacks reset it.
     */
    private boolean isLand = false;

    /**
     * Next page to request. It advances only after a non-empty page: page 1 returning 10 rows
     * makes the next scroll ask for page 2.
     */
    private int pagenum = 1;
    private int pagemax = 10;

    private String userId = "";
    private String openKey = "";

    private View NoDataView;

    private BaseApplication mApplication;

    private View footerView;
    private TextView loadstateTv;

    /**
     * Tells pull_tools why the pending request was made: 1 is pull-to-refresh, 3 is a filter
     * change, 2 is a plain append. pull_tools resets it to 2 once handled.
     */
    private int pull_flag = 2;
    /**
     * Null until the first pull-to-refresh stores the layout, so pull_tools can end its animation.
     */
    private PullToRefreshLayout pullToRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before the first load so a flag left over from an earlier instance doesn't make
        // the following onResume request page one a second time.
        isChange = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initView();
        ScrollListener();
        //交易列表
        tradesRequest();
    }

    private void initView() {
        MainActivity.page_action = "";
        baseInitViewLoading();

        mApplication = ((BaseApplication) this.getApplication());
        // The user id and open key from the "login_info" preferences sign every trades request.
        userId = Mysharedpreference.getstring(this, "login_info", "user_id");
        openKey = Mysharedpreference.getstring(this, "login_info", "open_key");
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivPop = (ImageView) findViewById(R.id.iv_pop);
        viewTitle = findViewById(R.id.view_title);
        orderList = (PullableListView) findViewById(R.id.my_order_list);

        listMap = new ArrayList<Map<String, Object>>();
        adapter = new MyOrderAdapter(this, listMap);
        orderList.setAdapter(adapter);


        footerView = LayoutInflater.from(this).inflate(R.layout.allview_footer_more, null);
        list_view = (PullToRefreshLayout) findViewById(R.id.my_order_view);
        list_view.setOnRefreshListener(new MyListener());


        loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);


        // Passing false makes the footer non-selectable, so item clicks come only from data rows
        // and their position indexes listMap directly. The footer still counts in getCount, which
        // the scroll check relies on.
        orderList.addFooterView(footerView, null, false);
        // Pull-up is off; further pages come from the scroll listener instead, which is why
        // onLoadMore is empty.
        orderList.setCanPullUp(false);

        data_list_view = findViewById(R.id.data_list_view);

        NoDataView = findViewById(R.id.base_reload);
        NoDataView.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivPop.setOnClickListener(this);
        viewTitle.setOnClickListener(this);
    }

    /**
     * 滚动监听器
     **/
    private void ScrollListener() {
        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fast-double-click guard keeps one tap from opening the detail screen twice.
                if (CommonUtils.isFastDoubleClick()) return;
                Intent intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
                // The id is turned into a string, so a row without "trade_id" passes the text
                // "null".
                intent.putExtra("trade_id", "" + listMap.get(position).get("trade_id"));
                startActivity(intent);
            }
        });

        orderList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this fires when the footer is the last visible
                // row. With 10 rows plus the footer, the count is 11 and the last visible position
                // must be 10.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1
                        && !dataLoadEnd) {
                    loadstateTv.setText("正在加载...");
                    if (!isLand) {
                        isLand = true;
                        tradesRequest();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void onResume() {
        if (isChange) {
            pagenum=1;
            dataLoadEnd = false;
            tradesRequest();
            adapter.clearList();
            isChange = false;
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_CHANGE_PRICE:
                    pagenum = 1;
                    adapter.clearList();
                    tradesRequest();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.view_title:
                // Each title tap inflates and shows a new popup instance.
                showPopupWindow();
                if (filterFlag == true) {
                    ivPop.setImageResource(R.mipmap.group_screen_arrow_down);
                    filterFlag = false;
                } else {
                    ivPop.setImageResource(R.mipmap.group_screen_arrow_up);
                    filterFlag = true;
                }
                break;
            case R.id.tv_all_comment:
                // pull_flag 3 makes the reply clear the current rows before the first page of the
                // new filter is appended.
                is_mine = "2";
                pull_flag = 3;
                pagenum = 1;
                tradesRequest();
                mPopWindow.dismiss();
                break;
            case R.id.tv_my_comment:
                is_mine = "1";
                pull_flag = 3;
                pagenum = 1;
                tradesRequest();
                mPopWindow.dismiss();
                break;
            case R.id.base_reload:
                // The retry keeps the current page and filter; pull_flag 2 means no rows are
                // cleared.
                pull_flag = 2;
                tradesRequest();
                break;
        }
    }

    //显示PopupWindow
    private void showPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.comment_popwindow, null);
        // The popup is focusable and touchable outside, and the empty background drawable lets an
        // outside touch or back press dismiss it.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // Runs on every dismissal, including after picking an option, so the arrow and filterFlag
        // always return to the closed state.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivPop.setImageResource(R.mipmap.group_screen_arrow_up);
                filterFlag = true;
            }
        });

        tvAllLover = (TextView) contentView.findViewById(R.id.tv_all_comment);
        tvMyLover = (TextView) contentView.findViewById(R.id.tv_my_comment);
        tvAllLover.setText("我卖出的");
        tvMyLover.setText("我买进的");

        tvAllLover.setOnClickListener(this);
        tvMyLover.setOnClickListener(this);
        mPopWindow.showAsDropDown(viewTitle, 0, 10);
    }


    /**
     * 交易列表
     */
    private void tradesRequest() {
        // Without a network no request is sent, but pull_tools still runs so a pending refresh or
        // filter change finishes, and the reload view is shown.
        if (NetWorkHelper.isNetworkAvailable(this)) {
            dismissReloadViewLoading();
            data_list_view.setVisibility(View.VISIBLE);
            showBaseViewLoading();

            Map<String, String> params = new HashMap<String, String>();
            // The timestamp is in seconds. The sign is MD5.encode over uid + timestamp + openKey,
            // so uid "7", time "100" and key "k" hash the string "7100k".
            String time = "" + System.currentTimeMillis() / 1000;
            params.put("is_mine", "" + is_mine);
            params.put("perpage", "" + pagemax);
            params.put("page", "" + pagenum);
            params.put("uid", "" + userId);
            params.put("timestamp", time);
            params.put("sign", MD5.encode(userId + time + openKey));

            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "personal/trades", params, new VolleyHandler<String>(mApplication) {
                @Override
                public void reqSuccess(String response) {
                    dismissBaseViewLoading();
                    // Runs before parsing so that rows cleared by a refresh or filter change are
                    // gone before the new page is appended.
                    pull_tools();
                    isLand = false;
                    Map<String, Object> map = JsonUtil.getMapForJson(response);
                    // When pasrseMessage rejects the reply, the list is hidden and the reload view
                    // is shown instead.
                    if (JsonUtil.pasrseMessage(map, MyOrderActivity.this)) {
                        List<Map<String, Object>> list = JsonUtil.getlistForJson("" + map.get("trades"));
                        if (list != null && list.size() > 0) {
                            loadstateTv.setText("加载完成");
                            pagenum++;
                            listMap.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page marks the end. If there are no rows at all the reload
                            // view appears; otherwise the footer says there is nothing more.
                            dataLoadEnd = true;
                            if (adapter.getCount() <= 0) {
                                showReloadViewLoading(1);
                            } else loadstateTv.setText("已经没有更多了");
                        }
                    } else {
                        data_list_view.setVisibility(View.GONE);
                        showReloadViewLoading(1);
                    }
                }

                @Override
                public void reqError(String error) {
                    // Errors also run pull_tools and clear isLand, so the next scroll or reload
                    // can try again.
                    pull_tools();
                    isLand = false;
                    data_list_view.setVisibility(View.GONE);
                    showReloadViewLoading(1);
                }
            }, "personal/trades");
        } else {
            pull_tools();
            showReloadViewLoading(1);
        }
    }

    /**
     * Applies the reset that pull_flag asks for, then returns it to 2 so later pages append.
     * Refresh (1) and filter (3) both clear the rows and dataLoadEnd; refresh also stops the pull
     * animation.
     */
    private void pull_tools() {
        switch (pull_flag) {
            case 1:
                dataLoadEnd = false;
                if (pullToRefresh != null)
                    pullToRefresh.refreshFinish(0);
                adapter.clearList();
                adapter.notifyDataSetChanged();
                pull_flag = 2;
                break;
            case 3:
                dataLoadEnd = false;
                adapter.clearList();
                adapter.notifyDataSetChanged();
                pull_flag = 2;
                break;
            default:
                break;
        }
    }

    class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Keeps the layout so pull_tools can end its refresh animation once the reply arrives.
            pullToRefresh = pullToRefreshLayout;
            pull_flag = 1;
            pagenum = 1;
            tradesRequest();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        }
    }
}
