/*
 * Shows one paged list of search results for a keyword and result type taken from the launching
 * intent, and opens a detail screen for the tapped row. onCreate reads the type, builds the views,
 * picks a title and row adapter for that type, sets up the listeners and sends the first request.
 * Every later load goes through searchRequest, which posts the keyword, type and page number and
 * appends the returned rows to the list the adapter shows. Scrolling to the bottom asks for the
 * next page, while pulling down or tapping the reload view starts again from page one; the flags
 * isLand, dataLoadEnd and pull_flag carry the state between these calls.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.SearchNeedAdapter;
import com.dordelio.post.adapter.SearchSellAdapter;
import com.dordelio.post.adapter.SearchTeamAdapter;
import com.dordelio.post.adapter.SearchUserAdapter;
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

public class SearchDetailActivity extends BaseActivity implements View.OnClickListener{

	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvType;
	private PullableListView lvSearchList;
	private BaseAdapter adapter;
	/**
	 * The adapter is given this same list object in initList, so rows are only added or cleared in
	 * place and then announced with notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list = null;
	/**
	 * Result type from the intent: 1 users, 2 need transactions, 3 sell transactions, 4 teams,
	 * matching the response fields read in searchRequest; it also picks the adapter and the detail
	 * screen.
	 */
	private int type;
	private PullToRefreshLayout pullToRefresh,myteam_list_view;
	/**
	 * Next page to request, starting at 1. It goes up by one only after a page that returned rows,
	 * so after two full pages it is 3. pagemax is sent as the page size.
	 */
	private int pagenum = 1;
	private int pagemax = 10;
	/**
	 * 2 for a normal load, 1 while a pull-to-refresh is running; pull_tools reads it when a
	 * response arrives and sets it back to 2.
	 */
	private int pull_flag = 2;
	private View footerView,data_list_view,NoDataView;
	private TextView loadstateTv;
	/**
	 * Set once a page comes back empty; it stops further scroll loads until a refresh or a reload
	 * clears it.
	 */
	private boolean dataLoadEnd = false;
	/**
	 * True while a scroll-triggered request is in flight, so repeated idle events at the bottom do
	 * not send duplicate requests.
	 */
	private boolean isLand = false;
	private int offset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_detail);
		initView();
		initList();
		toListener();
		searchRequest();
	}
	
	private void initView() {
		baseInitViewLoading();
		// parseInt throws NumberFormatException if the type extra is missing or not numeric, so
		// the launching intent must carry it as a number string.
		type = Integer.parseInt(getIntent().getStringExtra("type"));
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvType = (TextView) findViewById(R.id.tv_type);
		list = new ArrayList<Map<String,Object>>();
		
		ivBack.setOnClickListener(this);
		footerView = LayoutInflater.from(this).inflate(R.layout.allview_footer_more, null);
		myteam_list_view = (PullToRefreshLayout)findViewById(R.id.myteam_list_view);
		myteam_list_view.setOnRefreshListener(new MyListener());
		loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);
		
		lvSearchList = (PullableListView) findViewById(R.id.lv_search_list);
		// The footer holds the load-state text. It is added before initList sets the adapter,
		// because older ListView versions accept footers only before an adapter is set. Because it
		// is added as not selectable, it takes no item clicks.
		lvSearchList.addFooterView(footerView, null, false);
		// Pull-up is turned off; the next page is loaded by the scroll listener instead.
		lvSearchList.setCanPullUp(false);
		data_list_view = findViewById(R.id.data_list_view);
		NoDataView = findViewById(R.id.base_reload);
		NoDataView.setOnClickListener(this);
	}
	
	/**
	 * Only types 1 to 4 set a title and an adapter, and each of those adapters gets the shared
	 * list and the keyword.
	 */
	private void initList() {
		String keyWord =  getIntent().getStringExtra("keyword");
		switch (type) {
		case 1://用户
			tvTitle.setText("搜索用户【"+keyWord+"】");
			tvType.setText("用户");
			adapter = new SearchUserAdapter(this, list, keyWord);
			lvSearchList.setAdapter(adapter);
			break;
		case 2://求购
			tvTitle.setText("搜索求购【"+keyWord+"】");
			tvType.setText("求购");
			adapter = new SearchNeedAdapter(this, list, keyWord);
			lvSearchList.setAdapter(adapter);
			break;
		case 3://转让
			tvTitle.setText("搜索转让【"+keyWord+"】");
			tvType.setText("转让");
			adapter = new SearchSellAdapter(this, list, keyWord);
			lvSearchList.setAdapter(adapter);
			break;
		case 4://发现
			tvTitle.setText("搜索发现【"+keyWord+"】");
			tvType.setText("发现");
			adapter = new SearchTeamAdapter(this, list, keyWord);
			lvSearchList.setAdapter(adapter);
			break;
		default:
			break;
		}
	}
	
	private void toListener() {
		lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Taps that CommonUtils treats as a too-quick repeat are dropped, so one tap opens
				// one detail screen.
				if (!CommonUtils.isFastDoubleClick()) {
					//点击事件
					switch (type) {
					case 1://用户
						
						// arg2 indexes list directly, which holds because the list has no header
						// view.
						InterfaceUtils.toMyAccount(SearchDetailActivity.this,"" + list.get(arg2).get("user_id"));
						break;
					case 2://求购
						Intent intent_wantbuy = new Intent(SearchDetailActivity.this,WantBuyDetailActivity.class);
						intent_wantbuy.putExtra("transaction_id", "" + list.get(arg2).get("transaction_id"));
						startActivity(intent_wantbuy);
						break;
					case 3://转让
						Intent intent_wantsell = new Intent(SearchDetailActivity.this,WantSellDetailActivity.class);
						intent_wantsell.putExtra("transaction_id", "" + list.get(arg2).get("transaction_id"));
						startActivity(intent_wantsell);
						break;
					case 4://发现
						Intent intent_selectedteam = new Intent(SearchDetailActivity.this,TeamPageDetailActivity.class);
						// The team id is passed under the key transaction_id.
						intent_selectedteam.putExtra("transaction_id", "" + list.get(arg2).get("team_id"));
						startActivity(intent_selectedteam);
						break;
					default:
						break;
					}
				}
			}
		});
		lvSearchList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops with the last item visible; getCount includes the
				// footer, so this means the footer has come into view.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!dataLoadEnd) {
						loadstateTv.setText("正在加载...");
						if (!isLand) {
							isLand = true;
							searchRequest();
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2,int arg3) {}
		});
	}

	/**
	 * Sends one page request when a network is available; otherwise it ends any refresh and shows
	 * the reload view. Both network callbacks reset isLand so the next bottom scroll can load
	 * again.
	 */
	private void searchRequest() {
		if (NetWorkHelper.isNetworkAvailable(SearchDetailActivity.this)) {
			dismissReloadViewLoading();
			data_list_view.setVisibility(View.VISIBLE);
			showBaseViewLoading();
			// The request is signed with the MD5 of uid, timestamp in seconds and the stored open
			// key, joined in that order; the key itself is not sent.
			String uid = "" + Mysharedpreference.getstring(SearchDetailActivity.this, "login_info", "user_id");
			String openKey = "" + Mysharedpreference.getstring(SearchDetailActivity.this, "login_info","open_key");
			String timestamp = "" + System.currentTimeMillis() / 1000;
			Map<String, String> params = new HashMap<String, String>();
			params.put("keyword", getIntent().getStringExtra("keyword"));
			params.put("type", "" + type);
			params.put("offset", "" + offset);
			params.put("perpage", "" + pagemax);
			params.put("page", "" + pagenum);
			params.put("uid", uid);
			params.put("timestamp", timestamp);
			params.put("sign", MD5.encode(uid + timestamp + openKey));
			
			VolleyHandler<String> volleyRequest = new VolleyHandler<String>(getApplication()) {
				@Override
				public void reqSuccess(String response) {
					dismissBaseViewLoading();
					// pull_tools runs before the rows are read, so a refresh clears the old rows
					// just before the new first page is appended.
					pull_tools();
					isLand = false;
					Map<String, Object> datamap = JsonUtil.getMapForJson(response);
					List<Map<String, Object>> listMap = null;
					if (JsonUtil.pasrseMessage(datamap, SearchDetailActivity.this)) {
						switch (type) {
						case 1://用户
							listMap =JsonUtil.getlistForJson(""+datamap.get("users"));
							break;
						case 2://求购
							listMap =JsonUtil.getlistForJson(""+datamap.get("transactions_need"));
							break;
						case 3://转让
							listMap =JsonUtil.getlistForJson(""+datamap.get("transactions_sell"));
							break;
						case 4://发现
							listMap =JsonUtil.getlistForJson(""+datamap.get("teams"));
							break;
						default:
							break;
						}
						// A non-empty page is appended and advances pagenum. An empty or missing
						// page marks the end: the reload view appears if nothing has been loaded
						// yet, otherwise the footer shows the no-more text.
						if (listMap != null && listMap.size() > 0) {
							loadstateTv.setText("加载完成");
							pagenum++;
							list.addAll(listMap);
							adapter.notifyDataSetChanged();
						} else {
							dataLoadEnd = true;
							if (adapter.getCount() <= 0) {
								showReloadViewLoading(1);
							} else {
								loadstateTv.setText("已经没有更多了");
							}
						}
					} else {
						// A response that pasrseMessage rejects hides the list and shows the
						// reload view.
						data_list_view.setVisibility(View.GONE);
						showReloadViewLoading(1);
					}
				}
				@Override
				public void reqError(String error) {
					pull_tools();
					isLand = false;
					data_list_view.setVisibility(View.GONE);
					showReloadViewLoading(1);
				}
			};
			VolleyHttpRequest.stringRequestPost(BaseClient.accessURL+ "search/all", params, volleyRequest, "search/all");
		}else {
			pull_tools();
			data_list_view.setVisibility(View.GONE);
			showReloadViewLoading(1);
		}
	
	}
	/**
	 * Pull-down refresh: remembers the layout so pull_tools can finish its animation, marks the
	 * load as a refresh and requests page one.
	 */
	class MyListener implements PullToRefreshLayout.OnRefreshListener {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			pullToRefresh = pullToRefreshLayout;
			pull_flag = 1;
			pagenum = 1;
			searchRequest();
			
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			
		}
	
	}
	/**
	 * For a refresh response only, this clears the end flag, stops the pull animation and empties
	 * the list, then returns to the normal mode; for normal loads it does nothing.
	 */
	private void pull_tools() {
		switch (pull_flag) {
		case 1:
			dataLoadEnd = false;
			if (pullToRefresh != null) {
				pullToRefresh.refreshFinish(0);
				
			}
			list.clear();
			adapter.notifyDataSetChanged();
			pull_flag = 2;
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		// Reload starts over from an empty list at page one with the end flag cleared.
		case R.id.base_reload: 
			list.clear();
			adapter.notifyDataSetChanged();
			pagenum = 1;
			dataLoadEnd = false;
			searchRequest();
		  break;
		default:
			break;
		}
	}
}
