/*
 * Shows a paged list of likes, filtered between all likes ("0") and the user's own ("1") by the
 * is_my parameter, and opens the liked team or trade post when a row is tapped. Every load goes
 * through listDataRequest, which posts a signed request for page pagenum. Its callback first calls
 * pull_tools, which uses pull_flag to decide whether the current rows are cleared, then appends
 * the new page and advances pagenum. pull_flag is 1 for pull-to-refresh, 3 for a filter switch and
 * 2 for plain appending, and goes back to 2 after each clearing load. Scroll-to-bottom loading is
 * gated by dataLoadEnd and by isLand, which blocks a second scroll request while one is pending.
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
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.MessageLoverAdapter;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoversActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack;
    private ImageView ivPop;
    private PopupWindow mPopWindow;
    private View viewTitle;
    /**
     * True while the title arrow points up and the popup is closed; flipped on each title tap and
     * forced back to true when the popup is dismissed.
     */
    private boolean filterFlag = true;
    private TextView tvAllLover;
    private TextView tvMyLover;
    private PullableListView lvLovers;
    private View footerView;

    private PullToRefreshLayout list_view;
    private TextView loadstateTv;
    private MessageLoverAdapter adapter;


    /**
     * Filter sent as is_my: "0" for all likes, "1" for the user's own; the launching intent can
     * preset it and the popup options change it.
     */
    private String isMy="0";
    private List<Map<String, Object>> listMap=null;
    /**
     * Set once a page comes back empty so scroll loading stops; cleared only in pull_tools when a
     * refresh or filter switch starts over.
     */
    private boolean dataLoadEnd = false;
    /**
     * True from a scroll-triggered request until its success or error callback runs, so repeated
     * idle events at the bottom don't stack requests.
     */
    private boolean isLand = false;
    /**
     * Lets onResume skip its reload on the first resume, since onCreate has already requested the
     * first page.
     */
    private boolean isfirst = true;
    /**
     * Next page to request, starting at 1 and incremented only after a non-empty page is appended;
     * with pagemax 10, after two full pages it is 3.
     */
    private int pagenum=1;
    private int pagemax=10;
    private PullToRefreshLayout pullToRefresh;
    /**
     * Load mode read by pull_tools when a response or failure arrives: 1 pull-to-refresh, 3 filter
     * switch, 2 append.
     */
    private int pull_flag=2;
    private View NoDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lovers);
        baseInitViewLoading();
        initView();
        ScrollListener();
        // A launchBundle with a non-empty is_my overrides the default "0"; either way the first
        // page is requested with the resulting filter.
        Bundle launchBundle = getIntent().getBundleExtra("launchBundle");
        if (launchBundle != null && !StringUtils.isEmpty(launchBundle.getString("is_my"))) {
            isMy = launchBundle.getString("is_my");
            listDataRequest(isMy);
        } else {
            listDataRequest(isMy);
        }
    }

    private void initView() {
        ivBack= (ImageView) findViewById(R.id.iv_lovers_back);
        ivPop= (ImageView) findViewById(R.id.iv_lovers_pop);
        viewTitle=findViewById(R.id.view_lovers_title);
        viewTitle.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivPop.setOnClickListener(this);

        lvLovers = (PullableListView)findViewById(R.id.lovers_list_view);
        //创建adapter并且设置给ListView显示
        listMap = new ArrayList<Map<String, Object>>();
        // The adapter gets the same list object that the response callback appends to, so
        // notifyDataSetChanged is enough to show new rows.
        adapter = new MessageLoverAdapter(this,listMap);
        lvLovers.setAdapter(adapter);

        lvLovers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // to_content_type "1" opens the team detail; "0" is split by transaction_type,
                // with "1" going to the want-buy page and "0" to the want-sell page. The row's
                // to_content_id is passed under the key transaction_id.
                Intent intent=null;
                if("1".equals(listMap.get(i).get("to_content_type").toString())){//查看组队
                    intent=new Intent(LoversActivity.this, TeamPageDetailActivity.class);
                }else if("0".equals(listMap.get(i).get("to_content_type").toString())){
                    if("1".equals(listMap.get(i).get("transaction_type").toString())){//求购
                        intent=new Intent(LoversActivity.this, WantBuyDetailActivity.class);
                    } else if ("0".equals(listMap.get(i).get("transaction_type").toString())) {
                        intent = new Intent(LoversActivity.this, WantSellDetailActivity.class);
                    }
                }
                intent.putExtra("transaction_id",""+listMap.get(i).get("to_content_id"));
                startActivity(intent);
            }
        });

        //滚动到底部加载
        footerView = LayoutInflater.from(this).inflate(R.layout.allview_footer_more,null);
        list_view = (PullToRefreshLayout) findViewById(R.id.list_view);
        list_view.setOnRefreshListener(new MyListener());
        loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);
        // The footer is added as not selectable, so the item click listener isn't called for it,
        // but getCount includes it, so it is the last position the scroll check compares against.
        lvLovers.addFooterView(footerView,null,false);
        // Pull-up is turned off because further pages come from the scroll listener, not from
        // onLoadMore.
        lvLovers.setCanPullUp(false);

        NoDataView=findViewById(R.id.base_reload);
        // Tapping the reload view retries the request through onClick.
        NoDataView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On later resumes pagenum isn't reset and pull_flag is 2, so the next page is requested
        // and appended to the rows already shown.
        if (!isfirst){
            pull_flag=2;
            listDataRequest(isMy);
        }
        isfirst=false;
    }

    private void ScrollListener(){
        lvLovers.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 滚到底部
                    case SCROLL_STATE_IDLE:
                        // Fires only when scrolling stops with the last item, the footer, in view:
                        // with 10 rows plus the footer, getCount is 11 and the last visible
                        // position must be 10.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (!dataLoadEnd) {
                                loadstateTv.setText("正在加载...");
                                if (isLand == false) {
                                    isLand = true;
                                    listDataRequest(isMy);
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
    public void onBackPressed() {
        // Returns RESULT_OK to the caller on every back, including the back icon, which routes
        // here.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_lovers_back:
                onBackPressed();
                break;
            case R.id.view_lovers_title:
                // A new popup is built on every title tap; the arrow points down while it is open,
                // and the popup's dismiss listener restores it.
                showPopupWindow();
                if(filterFlag){
                    ivPop.setImageResource(R.mipmap.group_screen_arrow_down);
                    filterFlag = false;
                }else{
                    ivPop.setImageResource(R.mipmap.group_screen_arrow_up);
                    filterFlag = true;
                }
                break;
            case R.id.tv_all_comment:
                // Switching filter restarts at page 1 with pull_flag 3, so pull_tools clears the
                // old rows when the response arrives, before the new page is appended.
                isMy="0";
                pull_flag=3;
                pagenum=1;
                listDataRequest(isMy);
                mPopWindow.dismiss();
                break;
            case R.id.tv_my_comment:
                isMy="1";
                pull_flag=3;
                pagenum=1;
                listDataRequest(isMy);
                mPopWindow.dismiss();
                break;
            case R.id.base_reload:
                // Retries the current page in append mode.
                pull_flag=2;
                listDataRequest(isMy);
                break;
        }
    }

    private void showPopupWindow(){
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.comment_popwindow, null);
        // Focusable, with outside touches enabled and a background drawable set, so touching
        // outside closes the popup and runs the dismiss listener.
        mPopWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setContentView(contentView);
        mPopWindow.setFocusable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivPop.setImageResource(R.mipmap.group_screen_arrow_up);
                filterFlag = true;
            }
        });
        tvAllLover= (TextView) contentView.findViewById(R.id.tv_all_comment);
        tvMyLover= (TextView) contentView.findViewById(R.id.tv_my_comment);
        tvAllLover.setText("所有的赞");
        tvMyLover.setText("我发出的赞");
        tvAllLover.setOnClickListener(this);
        tvMyLover.setOnClickListener(this);
        // Shown below the title view, offset 10 pixels down.
        mPopWindow.showAsDropDown(viewTitle, 0, 10);
    }

    class MyListener implements PullToRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            // Kept so pull_tools can finish this layout's refresh animation when the response
            // arrives.
            pullToRefresh=pullToRefreshLayout;
            pull_flag=1;
            pagenum=1;
            listDataRequest(isMy);

        }
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        }
    }



    private void listDataRequest(String ismy){
        // The "" prefix turns the stored values into strings before they are concatenated into the
        // signature.
        String userId=""+Mysharedpreference.getstring(LoversActivity.this, "login_info", "user_id");
        String open_key=""+Mysharedpreference.getstring(this, "login_info", "open_key");
        String timestamp=""+System.currentTimeMillis()/1000;
        if (NetWorkHelper.isNetworkAvailable(this)) {
            dismissReloadViewLoading();
            lvLovers.setVisibility(View.VISIBLE);
            showBaseViewLoading();
            Map<String, String> params = new HashMap<String, String>();
            params.put("is_my", ismy);
            params.put("uid", userId);
            params.put("timestamp", timestamp);
            // The sign is the MD5 of uid, then the timestamp in seconds, then the open_key, so it
            // matches only the uid and timestamp sent alongside it.
            params.put("sign", MD5.encode(userId+timestamp+open_key));
            params.put("perpage", "" + pagemax);
            params.put("page", "" + pagenum);
            final VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this.getApplication()) {
                @Override
                public void reqSuccess(String result) {
                    dismissBaseViewLoading();
                    // pull_tools runs before the new rows are added, so a refresh or filter switch
                    // replaces the list instead of mixing old and new pages.
                    pull_tools();
                    isLand = false;
                    Map<String, Object> newMap = JsonUtil.getMapForJson(result);
                    // When pasrseMessage returns false, the list is hidden and the reload view is
                    // shown instead.
                    if(JsonUtil.pasrseMessage(newMap,LoversActivity.this)){
                        List<Map<String, Object>> newlist = JsonUtil.getlistForJson(newMap.get("lovers").toString());
                        // A non-empty page is appended and moves pagenum on; an empty page marks
                        // the end, showing the reload view if nothing is listed or the footer's
                        // end text otherwise.
                        if(newlist != null && newlist.size()>0){
                            loadstateTv.setText("加载完成");
                            pagenum++;
                            listMap.addAll(newlist);
                            adapter.notifyDataSetChanged();
                        }else{
                            dataLoadEnd = true;
                            if(adapter.getCount()<=0){
                                //暂无数据
                                showReloadViewLoading(1);
                            }else{
                                loadstateTv.setText("已经没有更多了");
                            }
                        }
                    }else{
                        //暂无数据
                        lvLovers.setVisibility(View.GONE);
                        showReloadViewLoading(1);
                    }
                }
                @Override
                public void reqError(String error) {
                    // On failure pull_tools still runs, so a pending refresh or filter switch
                    // clears the rows and resets pull_flag, and isLand is released for the next
                    // scroll.
                    pull_tools();
                    isLand = false;
                    //暂无数据
                    lvLovers.setVisibility(View.GONE);
                    showReloadViewLoading(1);
                }
            };
            VolleyHttpRequest.stringRequestPost(BaseClient.accessURL +"message/lovers",params,volleyRequest,"messagelovers");
        } else {
            // Without a network no request is sent, but pull_tools still applies a pending refresh
            // or filter clear and stops the refresh animation.
            pull_tools();
            showReloadViewLoading(1);
        }
    }
    /**
     * 刷新数据
     */
    private void pull_tools(){
        // Cases 1 and 3 both clear the rows and return pull_flag to 2, and only case 1 also
        // finishes the pull-to-refresh animation; flag 2 changes nothing.
        switch (pull_flag) {
            case 1:
                // A pull-to-refresh or a filter switch lets scroll loading resume after the last
                // page was reached.
                dataLoadEnd = false;
                if(pullToRefresh!=null){
                    pullToRefresh.refreshFinish(0);
                }
                adapter.clearList();
                adapter.notifyDataSetChanged();
                pull_flag=2;
                break;
            case 3:
                dataLoadEnd = false;
                adapter.clearList();
                adapter.notifyDataSetChanged();
                pull_flag=2;
                break;
            default:
                break;
        }
    }
}
