/*
 * Shows a paged list of "explores" fetched by a signed POST, with pull-to-refresh, loading of the
 * next page when the list is scrolled to its end, and opening of a detail screen per row. The
 * request, the scroll listener, the refresh listener and pull_tools all share pagenum,
 * dataLoadEnd, isLand, pull_flag and TrackListMap, and the request callbacks reset these flags.
 * onCreate must run init before findid, because the adapter built there takes myTypeface. findid
 * must also run before ScrollListener and toRequest, which use the list view it finds.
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
import com.dordelio.post.adapter.FindPageFragmentAdapter;
import com.dordelio.post.common.Contant;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackPageActivity extends BaseActivity implements View.OnClickListener {

	private Typeface myTypeface; // 设置字体

	private TextView TitleText;

	private View head_top;

	private ImageView head_back; // 头部返回
	
	private TextView details_operation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_track_page);
		mApplication = (BaseApplication) getApplication();
		// If the stored value is null, the concatenation with "" yields the text "null" rather
		// than a null reference.
		userId = "" + Mysharedpreference.getstring(this, "login_info",
				"user_id");
		openKey = "" + Mysharedpreference.getstring(this, "login_info",
				"open_key");
		init();
		findid();
		ScrollListener();
		toRequest();
	}

	private void init() {
		baseInitViewLoading();
		myTypeface = MYTypeface.myTypeface(this);
	}

	private void findid() {
		head_top = findViewById(R.id.head_top);
		head_back = (ImageView) findViewById(R.id.head_back);
		details_operation = (TextView) findViewById(R.id.details_operation);
		TitleText = (TextView) findViewById(R.id.head_text);
		TitleText.setText("追踪");
		TrackPageListview = (PullableListView) findViewById(R.id.track_list_view);
		details_operation.setVisibility(View.GONE);
		// The adapter is given TrackListMap; later code changes that list and then calls
		// notifyDataSetChanged so the rows follow.
		TrackPageAdapter = new FindPageFragmentAdapter(TrackPageActivity.this,
				TrackListMap, myTypeface, this);
		TrackPageListview.setAdapter(TrackPageAdapter);
		pullToRefresh = (PullToRefreshLayout) findViewById(R.id.lv_organize_team);
		pullToRefresh.setOnRefreshListener(new MyListener());
		// Pull-up is disabled here, and further pages are requested by the scroll listener
		// instead.
		TrackPageListview.setCanPullUp(false);
		footerView = LayoutInflater.from(this).inflate(R.layout.allview_footer_more, null);
		loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);
		// The footer is not selectable and shows the load state; it counts in the list's getCount,
		// so scrolling to the footer makes the last visible position equal getCount minus one.
		TrackPageListview.addFooterView(footerView, null, false);
		NoDataView = findViewById(R.id.base_reload);
		NoDataView.setOnClickListener(this);
		head_back.setOnClickListener(this);
		head_top.setOnClickListener(this);
	}

	private void toRequest() {
		if (NetWorkHelper.isNetworkAvailable(this)) {
			dismissReloadViewLoading();
			TrackPageListview.setVisibility(View.VISIBLE);
			TrackRegisterRequest();
		} else {
			// Offline, pull_tools with an empty string still ends a pending refresh and clears the
			// list, but it leaves TrackUpDate unchanged.
			pull_tools("");
			showReloadViewLoading(0);
		}
	}

	private void TrackRegisterRequest() {
		showBaseViewLoading();
		String UrlPath = BaseClient.accessURL_New
				+ "multiple/explores";
		// This is a timestamp in seconds, used both in the signature and, after a successful
		// refresh, as the next last_requested_at value.
		final String time = "" + System.currentTimeMillis() / 1000;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("timestamp", "" + time);
		params.put("perpage", "" + pagemax); // 每页数量
		params.put("page", "" + pagenum); // 页数
		params.put("lng", Contant.lng); // 经度
		params.put("lat", Contant.lat); // 纬度
		// It stays empty until a refresh succeeds; after that it holds the timestamp of that
		// refresh's request.
		params.put("last_requested_at", TrackUpDate);
		params.put("explore_groupby_type", "2");
		// The signature is MD5 of userId, time and openKey joined in that order; for example, uid
		// "7", time "100" and key "k" hash the text "7100k".
		params.put("sign", MD5.encode(userId + time + openKey));
		VolleyHandler<String> ExploresRequest = new VolleyHandler<String>(
				mApplication) {

			@Override
			public void reqSuccess(String res) {
				dismissBaseViewLoading();
				// On a refresh this clears the old rows before addAll, so a refresh replaces the
				// list instead of appending to it.
				pull_tools(time);
				// Clearing the in-flight flag lets the scroll listener request the next page.
				isLand = false;
				Map<String, Object> AllMap = JsonUtil.getMapForJson(res);
				if (JsonUtil.pasrseMessage(AllMap, TrackPageActivity.this)) {
					List<Map<String, Object>> listMap = JsonUtil
							.getlistForJson(AllMap.get("explores").toString());
					// A non-empty page advances pagenum; for example, page 1 returning 10 rows
					// makes the next request ask for page 2.
					if (listMap != null && listMap.size() > 0) {
						dataLoadEnd = false;
						loadstateTv.setText("加载完成");
						pagenum++;
						TrackListMap.addAll(listMap);
						TrackPageAdapter.notifyDataSetChanged();
					} else {
						dataLoadEnd = true;
						// If an empty page arrives while nothing is listed, the reload view is
						// shown in mode 2; otherwise the footer reports the end of the data.
						if (TrackPageAdapter.getCount() <= 0) {
							showReloadViewLoading(2);
						} else {
							loadstateTv.setText("已经没有更多了");
						}
					}
				} else {
					pull_tools("");
					// Leaving dataLoadEnd false lets a later scroll to the bottom retry the same
					// page.
					dataLoadEnd = false;
					loadstateTv.setText("数据请求失败");
				}
			}

			@Override
			public void reqError(String error) {
				pull_tools("");
				isLand = false;
				dataLoadEnd = false;
				// pagenum above 1 means at least one page has loaded, so the rows stay and only
				// the footer reports failure; otherwise the list is hidden behind the reload view.
				if (pagenum > 1) {
					dismissBaseViewLoading();
					loadstateTv.setText("数据请求失败");
				} else {
					TrackPageListview.setVisibility(View.GONE);
					showReloadViewLoading(2);
				}
			}
		};
		VolleyHttpRequest.stringRequestPost(UrlPath, params,
				ExploresRequest, "multiple/explores");
	}

	private void ScrollListener() {
		TrackPageListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Taps arriving in quick succession are ignored so the detail screen isn't opened
				// twice.
				if (!CommonUtils.isFastDoubleClick()) {
					// The row position is kept so onActivityResult can update that row.
					ItemclickPosition = arg2;
					Intent intent = new Intent(TrackPageActivity.this,
							TeamPageDetailActivity.class);
					intent.putExtra("transaction_id",
							"" + TrackListMap.get(arg2).get("team_id"));
					startActivityForResult(intent, TRACKPAGE);
				}
			}
		});

		TrackPageListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// Past position 5 the title turns into a hint, and a tap on head_top scrolls
					// back to the top.
					if (view.getFirstVisiblePosition() > 5) {
						TitleText.setText("点击我返回顶部");
					} else {
						TitleText.setText(getString(R.string.track_string));
					}
					// A load starts only when the footer is reached while more data may exist, and
					// isLand stops a second request while one is in flight.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !dataLoadEnd) {
						loadstateTv.setText("正在加载...");
						if (!isLand) {
							isLand = true;
							TrackRegisterRequest(); // 请求网络
						}
					}
				}
			}
		});
	}

	/* 刷新完成后操作 */
	private void pull_tools(String str) {
		// Only a pull-down sets pull_flag to 1; resetting it to 2 keeps later page loads from
		// clearing the list.
		switch (pull_flag) {
		case 1:
			dataLoadEnd = false;
			if (!StringUtils.isEmpty(str)) {
				TrackUpDate = str;
			}
			if (pullToRefresh != null) {
				pullToRefresh.refreshFinish(0);
			}
			TrackListMap.clear();
			TrackPageAdapter.notifyDataSetChanged();
			pull_flag = 2;
			break;
		case 2:
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_back:
			onBackPressed();
			break;

		case R.id.head_top:
			TrackPageListview.smoothScrollToPosition(0);
			break;

		case R.id.base_reload:
			toRequest();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TRACKPAGE:
				if (TrackPageAdapter != null && ItemclickPosition >= 0) {
					// When the detail screen reports "click", the adapter's love display for the
					// remembered row is updated with num minus one; for example, num "5" passes 4.
					if (data.getStringExtra("isLove").equals("click")) {
						TrackPageAdapter.ChangeLoveDisplay(ItemclickPosition,
								Integer.parseInt(data.getStringExtra("num")) - 1,
								"detail");
						TrackPageAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// The layout is kept so pull_tools can call refreshFinish on it once the request ends.
			pullToRefresh = pullToRefreshLayout;
			pull_flag = 1;
			// A refresh restarts paging from page 1, and pull_flag 1 makes the reply clear the old
			// rows.
			pagenum = 1;
			toRequest();
		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		}
	}

	private PullToRefreshLayout pullToRefresh;
	private FindPageFragmentAdapter TrackPageAdapter;
	private PullableListView TrackPageListview;
	private BaseApplication mApplication;
	private View NoDataView;
	private View footerView;
	private TextView loadstateTv;

	private int pull_flag = 2; // 1表示下拉刷新 2表示默认值
	private int pagenum = 1; // 加载页
	private int pagemax = 10; // 每页最多数量

	/**
	 * This request code is passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int TRACKPAGE = 50010;
	private boolean dataLoadEnd = false; // 数据已经加载完全
	
	private int ItemclickPosition = -1; // 点击哪个去获取结果
	
	private boolean isLand = false; // 是否请求中

	private String userId = "", openKey = ""; // 用户信息
	
	private List<Map<String, Object>> TrackListMap = new ArrayList<Map<String, Object>>();

	private String TrackUpDate = "";
}
