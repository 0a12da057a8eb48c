/*
 * Shows the want-to-buy listing: a banner pager header, a block of container rows, and a paged
 * list of needs placed as a footer of the same pull-to-refresh list. onCreate builds the views and
 * then fires two independent signed POSTs. One goes to "cache/product/need" for banners and
 * product classes, the other to "product/needs" for the first page of needs. pull_flag, pagenum,
 * dataLoadEnd and isLand are shared by the scroll listener, the pull-down listener,
 * onActivityResult and the response callbacks, and together they decide whether a response clears
 * the lists or appends to them. Choosing a city or a class filter resets paging to page 1 and
 * marks the next response to clear old rows. While there is more than one banner, Handler message
 * 1 advances the pager every 5000 ms.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.AdPageAdapter;
import com.dordelio.post.adapter.BusinessBuyClassesAdapter;
import com.dordelio.post.adapter.BusinessPageAdapter;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.ConstantsClass;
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

/**
 * 求购
 */
public class BusinessBuyClassesActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_title, tv_submit;
	private TextView tv_interest, tv_filter;
	private ImageView iv_back;
	private LayoutInflater inflater;
	private View ll_location_city, ll_filter;
	/**
	 * Filter label colors: COLOR1 when no class filter is set, COLOR2 when one is active.
	 */
	private int COLOR1, COLOR2;
	private ListView buy_list;
	private BusinessBuyClassesAdapter buyAdapter;
	private BusinessPageAdapter businessPageAdapter;
	private PullableListView business_list;
	private PullToRefreshLayout business_list_view;
	private View viewBanner;
	private ViewPager adViewPager;
	private List<Map<String, Object>> listBanner;
	private AdPageAdapter pageAdapter;
	/**
	 * Container rows, replaced as a whole on each successful page response unless a class filter
	 * is active.
	 */
	private List<Map<String, Object>> listContainers;
	/* 求购列表 */
	private List<Map<String, Object>> listMapBuy;
	private TextView tvLocationCity;
	private String userId = "";
	private String openKey = "";
	private View NoDataView;
	/**
	 * Set to true after a page comes back empty, which stops scroll-to-bottom loading. A non-empty
	 * page or an error sets it back to false.
	 */
	private boolean dataLoadEnd = false;
	private BaseApplication mApplication;
	/**
	 * banner轮播
	 */
	private ViewGroup vg = null;
	private ImageView[] tips = null;
	/**
	 * Last page index reported by the pager; the auto-advance handler moves to currentItem + 1.
	 */
	private int currentItem = 0;
	private static final int CODE_CHOOSE_ADDRESS = 1010;
	private static final int CODE_FILTER = 1011;
	/* 获得pagenum */
	private int pagenum = 1, pagemax = 10;
	/**
	 * 1 means a pull-down refresh is pending, 3 means the lists must be cleared after a location
	 * or filter change or a failed refresh, and 2 means normal appending. pull_tools consumes the
	 * flag on success.
	 */
	private int pull_flag = 2;
	/* footerView */
	private TextView loadstateTv;
	/**
	 * Layout captured in onRefresh so that refreshFinish can be called when the response arrives.
	 */
	private PullToRefreshLayout pullToRefresh;
	private String product_class_id = "", product_style_id = "";
	private String location_province = "", location_city = "",
			location_area = "";
	/**
	 * True while a scroll-triggered page request is in flight, so repeated idle events at the
	 * bottom do not send duplicates.
	 */
	private boolean isLand = false;
	/**
	 * filter_flag is true while a class filter is set; it empties the container rows and keeps the
	 * banner header removed. has_banner records whether the last cache response held any banners.
	 */
	private boolean filter_flag = false, has_banner = false;
	/**
	 * provinceid becomes "0" when the address picker returns no data, meaning nationwide.
	 */
	private String cityid = "", provinceid = "";
	/**
	 * Opaque selection values handed to BusinessFilterTypeActivity and read back from its result,
	 * so that the filter screen can restore its state.
	 */
	private String product_class_item;
	private String product_style_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_buy_classes);
		COLOR1 = Color.parseColor("#4A4A4A");
		COLOR2 = Color.parseColor("#DD3333");
		initView();
		// initHeadView must run before productRequestCaches, because setBannerData uses
		// listBanner, pageAdapter and viewBanner, which are created there.
		initHeadView();
		ScrollListener();
		productRequestCaches();
		productRequest();
	}

	private void initView() {
		baseInitViewLoading();
		mApplication = (BaseApplication) getApplication();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_title.setOnClickListener(this);
		tv_title.setText("求购");
		tv_submit.setVisibility(View.GONE);
		iv_back.setOnClickListener(this);

		ll_location_city = ((View) findViewById(R.id.ll_location_city));
		ll_filter = ((View) findViewById(R.id.ll_filter));

		tvLocationCity = (TextView) findViewById(R.id.tv_location_city);
		tv_filter = (TextView) findViewById(R.id.tv_filter);

		ll_location_city.setOnClickListener(this);
		ll_filter.setOnClickListener(this);

		business_list_view = (PullToRefreshLayout) findViewById(R.id.business_list_view);
		business_list_view.setOnRefreshListener(new MyListener());
		business_list = (PullableListView) findViewById(R.id.business_list);
		/* 关闭上拉 */
		business_list.setCanPullUp(false);
		inflater = LayoutInflater.from(this);
		View productView = inflater.inflate(
				R.layout.layout_business_buy_interest, null);
		buy_list = (ListView) productView.findViewById(R.id.buy_list);
		tv_interest = (TextView) productView.findViewById(R.id.tv_interest);
		tv_interest.setVisibility(View.GONE);
		listMapBuy = new ArrayList<Map<String, Object>>();
		buyAdapter = new BusinessBuyClassesAdapter(this, listMapBuy);
		buy_list.setAdapter(buyAdapter);
		// The needs list is a non-selectable footer of business_list, so one outer scroll covers
		// the banner, the containers and the needs. A second footer shows the loading state text.
		business_list.addFooterView(productView, null, false);
		View footerView = inflater.inflate(R.layout.allview_footer_more, null);
		loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);
		business_list.addFooterView(footerView, null, false);
		listContainers = new ArrayList<Map<String, Object>>();
		businessPageAdapter = new BusinessPageAdapter(this, listContainers);
		business_list.setAdapter(businessPageAdapter);

		NoDataView = findViewById(R.id.base_reload);
		NoDataView.setOnClickListener(this);
	}

	/**
	 * 滑动事件
	 */
	private void ScrollListener() {
		buy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (!CommonUtils.isFastDoubleClick()) {
					Intent intent = new Intent(BusinessBuyClassesActivity.this,
							WantBuyDetailActivity.class);
					intent.putExtra(
							"transaction_id",
							""
									+ listMapBuy.get(position).get(
											"product_need_id"));
					startActivity(intent);
				}
			}
		});
		business_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Once more than three rows have scrolled past, the title turns into a hint;
					// tapping it runs setSelection(0) in onClick.
					if (business_list.getFirstVisiblePosition() > 3) {
						tv_title.setText("点击我返回顶部");
					} else {
						tv_title.setText("求购");
					}
					// getCount includes headers and footers, so this holds when the load-state
					// footer is the last visible row.
					if ((view.getLastVisiblePosition() == view.getCount() - 1)) {
						if(!dataLoadEnd){
							loadstateTv.setText("正在加载...");
							if(!isLand){
								isLand=true;
								productRequest();
							}
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}

	private void productRequestCaches() {
		userId = "" + Mysharedpreference.getstring(
				BusinessBuyClassesActivity.this, "login_info", "user_id");
		openKey = "" + Mysharedpreference.getstring(
				BusinessBuyClassesActivity.this, "login_info", "open_key");
		// The timestamp is in seconds, and "sign" is MD5.encode of uid, time and openKey
		// concatenated. For example, uid "7", time "1000" and key "k" sign the string "71000k".
		final String time = System.currentTimeMillis() / 1000 + "";
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("timestamp", time);
		params.put("sign", MD5.encode(userId + time + openKey));
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
				mApplication) {
			@Override
			public void reqSuccess(String response) {
				// Banners go to setBannerData and product classes are stored in the static
				// ConstantsClass.listClasses. Errors are ignored here.
				Map<String, Object> map = JsonUtil.getMapForJson(response);
				if (JsonUtil
						.pasrseMessage(map, BusinessBuyClassesActivity.this)) {
					setBannerData(JsonUtil.getlistForJson(""
							+ map.get("banners")));
					ConstantsClass.listClasses = JsonUtil
							.getlistForJson(""
									+ map.get("product_classes"));
				}
			}

			@Override
			public void reqError(String error) {
			}
		};
		VolleyHttpRequest.stringRequestPost(
				BaseClient.accessURL_New + "cache/product/need", params,
				volleyRequest, "cache/product/need");
	}
	
	private void productRequest() {
		userId = "" + Mysharedpreference.getstring(
				BusinessBuyClassesActivity.this, "login_info", "user_id");
		openKey = "" + Mysharedpreference.getstring(
				BusinessBuyClassesActivity.this, "login_info", "open_key");
		// Without a network connection nothing is sent, and the reload view is shown with argument
		// 0.
		if (NetWorkHelper.isNetworkAvailable(BusinessBuyClassesActivity.this)) {
			dismissReloadViewLoading();
			business_list.setVisibility(View.VISIBLE);
			showBaseViewLoading();
			final String time = System.currentTimeMillis() / 1000 + "";
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", userId);
			params.put("timestamp", time);
			params.put("sign", MD5.encode(userId + time + openKey));
			params.put("page", pagenum + "");
			params.put("perpage", pagemax + "");
			params.put("product_class_id", product_class_id);
			params.put("product_style_id", product_style_id);
			params.put("province_id", provinceid);
			params.put("city_id", cityid);
			params.put("area_id","");
			params.put("province_name", location_province);
			params.put("city_name", location_city);
			VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
					mApplication) {

				@Override
				public void reqSuccess(String response) {
					dismissBaseViewLoading();
					// pull_tools must run before the data setters so that a refresh or a reset
					// clears the old rows before the new page is added.
					pull_tools();
					isLand =false;
					Map<String, Object> map = JsonUtil.getMapForJson(response);
					if (JsonUtil
							.pasrseMessage(map, BusinessBuyClassesActivity.this)) {
						/* 判断数据版本号 */
						String data_version_str = "" + map.get("data_version");
						String shared_data_version_str = Mysharedpreference
								.getstring(BusinessBuyClassesActivity.this,
										"data_version", "buy_data_version");
						// The caches are re-requested when no version is stored or the stored
						// version differs. For example, stored "3" against response "4" triggers
						// productRequestCaches and then stores "4". An empty response version is
						// never stored.
						if (StringUtils.isEmpty(shared_data_version_str)
								|| !shared_data_version_str
										.equals(data_version_str)) {
							// 请求集合信息
							productRequestCaches();
							if (!StringUtils.isEmpty(data_version_str)) {
								Mysharedpreference.mysharedpreference(
										BusinessBuyClassesActivity.this,
										"data_version", data_version_str,
										"buy_data_version");
							}
						}

						setContainersData(JsonUtil.getlistForJson(""
								+ map.get("containers")));
						setProductsData(JsonUtil.getlistForJson(""
								+ map.get("product_needs")));
					} else {
						dataLoadEnd = false;
						loadstateTv.setText("数据请求失败");
					}
				}

				@Override
				public void reqError(String error) {
					isLand =false;
					dataLoadEnd = false;
					// A failed pull-down refresh still stops the spinner, and it switches
					// pull_flag to 3 so that the next success clears the lists.
					if (pull_flag == 1) {
						if (pullToRefresh != null) {
							pullToRefresh.refreshFinish(0);
						}
						pull_flag = 3;
					}
					// A failure on a later page only shows a text message. A failure on page 1
					// hides the list and shows the reload view with argument 1.
					if (pagenum > 1) {
						dismissBaseViewLoading();
						loadstateTv.setText("数据请求失败");
					} else {
						business_list.setVisibility(View.GONE);
						showReloadViewLoading(1);
					}
				}
			};
			VolleyHttpRequest.stringRequestPost(
					BaseClient.accessURL_New + "product/needs", params,
					volleyRequest, "product/needs");
		} else {
			showReloadViewLoading(0);
		}
	}

	/**
	 * A null list leaves the rows untouched. With a class filter active the rows are emptied and
	 * the response's containers are dropped.
	 */
	private void setContainersData(List<Map<String, Object>> list) {
		if (list != null) {
			if (filter_flag) {
				listContainers.clear();
				businessPageAdapter.notifyDataSetChanged();
			} else {
				if (listContainers.size() > 0) {
					listContainers.clear();
				}
				listContainers.addAll(list);
				businessPageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A non-empty page is appended and pagenum is advanced. An empty page marks the end; if no
	 * needs were loaded at all, the reload view replaces the list.
	 */
	private void setProductsData(List<Map<String, Object>> list) {
		if (list != null && list.size() > 0) {
			dataLoadEnd = false;
			loadstateTv.setText("加载完成");
			pagenum++;
			listMapBuy.addAll(list);
			buyAdapter.notifyDataSetChanged();
		} else {
			dataLoadEnd = true;
			if (buyAdapter.getCount() <= 0) {
				showReloadViewLoading(1);
			} else {
				loadstateTv.setText("已经没有更多了");
			}
		}
	}

	/**
	 * Both 1 and 3 clear the two lists and return the flag to 2; only 1 also finishes the
	 * pull-down animation. With 2 the response is appended.
	 */
	private void pull_tools() {
		switch (pull_flag) {
		case 1:
			if (pullToRefresh != null) {
				pullToRefresh.refreshFinish(0);
			}
			listMapBuy.clear();
			listContainers.clear();
			businessPageAdapter.notifyDataSetChanged();
			buyAdapter.notifyDataSetChanged();
			pull_flag = 2;
			break;
		case 3:
			listContainers.clear();
			listMapBuy.clear();
			businessPageAdapter.notifyDataSetChanged();
			buyAdapter.notifyDataSetChanged();
			pull_flag = 2;
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.tv_title:
			business_list.setSelection(0);
			tv_title.setText("求购");
			break;
		case R.id.ll_location_city:
			Intent intent2 = new Intent(BusinessBuyClassesActivity.this,
					ChooseAddress.class);
			intent2.putExtra("tag", "1");
			startActivityForResult(intent2, CODE_CHOOSE_ADDRESS);
			break;
		case R.id.ll_filter:
			Intent intent3 = new Intent(BusinessBuyClassesActivity.this,
					BusinessFilterTypeActivity.class);
			intent3.putExtra("product_class_item", product_class_item);
			intent3.putExtra("product_style_item", product_style_item);
			startActivityForResult(intent3, CODE_FILTER);
			break;
		case R.id.base_reload:
			productRequestCaches();
			productRequest();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_CHOOSE_ADDRESS:
				// A result with no data means nationwide: the names and the city id are cleared
				// and provinceid is set to "0".
				if (data == null) {
					tvLocationCity.setText("全国");
					location_city = "";
					location_province = "";
					cityid = "";
					provinceid = "0";
					pull_flag = 3;
				} else {
					tvLocationCity.setText(data.getStringExtra("city"));
					cityid = data.getStringExtra("cityid");
					// The "全省/市" label means the whole province, so the city name is sent empty
					// while the returned cityid is still passed.
					if (data.getStringExtra("city").equals("全省/市")) {
						location_city = "";
					} else {
						location_city = data.getStringExtra("city");
					}
					provinceid = data.getStringExtra("provinceid");
					location_province = data.getStringExtra("province");
					pull_flag = 3;
				}
				pagenum = 1;
				productRequest();
				break;
			case CODE_FILTER:
				product_class_id = data.getStringExtra("product_class_id");
				product_style_id = data.getStringExtra("product_style_id");
				product_class_item = data.getStringExtra("product_class_item");
				product_style_item = data.getStringExtra("product_style_item");
				String product_class = data.getStringExtra("product_class");
				// A non-empty class id highlights the label, sets filter_flag and removes the
				// banner header. Clearing the filter restores the header only when banners exist
				// and no header is currently attached.
				if (!StringUtils.isEmpty(product_class_id)) {
					tv_filter.setTextColor(COLOR2);
					tv_filter.setText(product_class);
					filter_flag = true;
					business_list.removeHeaderView(viewBanner);
				} else {
					tv_filter.setTextColor(COLOR1);
					tv_filter.setText("全部");
					filter_flag = false;
					if (has_banner) {
						if (business_list.getHeaderViewsCount() <= 0) {
							business_list.addHeaderView(viewBanner);
						}
					}
					pageAdapter.notifyDataSetChanged();
				}
				pull_flag = 3;
				pagenum = 1;
				productRequest();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * An empty list removes the banner header. Otherwise the banner data is replaced, the dots are
	 * rebuilt to match the count, and auto-advance is scheduled when there are at least two
	 * banners.
	 */
	private void setBannerData(List<Map<String, Object>> list) {
		if (list.size() == 0) {
			has_banner = false;
			business_list.removeHeaderView(viewBanner);
		} else {
			has_banner = true;
			if (listBanner.size() > 0) {
				listBanner.clear();
			}
			listBanner.addAll(list);
			pageAdapter.notifyDataSetChanged();
			InitGV(list.size());
			if (list.size() > 1) {
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 5000);
			}
		}
	}

	/**
	 * Auto-advance restarts each time the screen becomes visible, and onStop removes the pending
	 * message while it is hidden.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (listBanner.size() > 1) {
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 5000);
		} else {
			handler.removeMessages(1);
		}
	}

	@Override
	public void onStop() {
		handler.removeMessages(1);
		super.onStop();
	}

	/**
	 * 轮播
	 */
	public void initHeadView() {
		listBanner = new ArrayList<Map<String, Object>>();
		pageAdapter = new AdPageAdapter(this, listBanner);
		viewBanner = LayoutInflater.from(this).inflate(R.layout.banner, null);
		vg = (ViewGroup) viewBanner.findViewById(R.id.viewGroup);
		adViewPager = (ViewPager) viewBanner.findViewById(R.id.vp);
		adViewPager.setAdapter(pageAdapter);
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());
		// Lifting a finger reschedules the next advance for a full 5000 ms later; returning false
		// leaves the swipe to the pager.
		adViewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_UP:
					if (listBanner.size() > 1) {
						handler.removeMessages(1);
						handler.sendEmptyMessageDelayed(1, 5000);
					} else {
						handler.removeMessages(1);
					}
				}
				return false;
			}
		});
		business_list.addHeaderView(viewBanner);
	}

	/**
	 * 创建导航小圆点
	 * 
	 * @param length 圆点数量
	 */
	private void InitGV(int length) {
		// Builds one 20x20 dot with 5-pixel side margins per banner. Dot 0 gets the resource that
		// initHeadVgNum gives the selected dot, and all other dots get the other resource.
		tips = new ImageView[length];
		vg.removeAllViews();
		for (int i = 0; i < length; i++) {
			ImageView imageView = new ImageView(BusinessBuyClassesActivity.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
			lp.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(lp);
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);
			} else {
				tips[i].setBackgroundResource(R.mipmap.page_indicator_focused);
			}
			vg.addView(imageView);
		}

	}

	/**
	 * 初始化选中圆点状态
	 * 
	 * @param selectItems 选中的圆点
	 */
	private void initHeadVgNum(int selectItems) {
		// The dot at selectItems gets page_indicator_unfocused and every other dot gets
		// page_indicator_focused, the same convention InitGV uses.
		for (int i = 0; i < tips.length; i++) {
			if (i != selectItems) {
				tips[i].setBackgroundResource(R.mipmap.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);
			}
		}

	}

	/**
	 * 每次滑动的时候调用的方法
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		// 页面滑动状态发生改变的时候回调
		public void onPageScrollStateChanged(int arg0) {
			// State 1 is dragging, so a manual swipe cancels the pending advance; the touch
			// listener reschedules it on release.
			if (arg0 == 1) {
				handler.removeMessages(1);
			}
		}

		/* 选中的page页面发生滑动的时候回调 arg0 当前选中的page */
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/* 新的page页面被选中的时候回调 position 当前选中的page */
		public void onPageSelected(int position) {
			// The page index is reduced modulo the banner count to pick a dot. For example,
			// position 7 with 3 banners highlights dot 1.
			initHeadVgNum(position % listBanner.size());// 改变点的状态
			currentItem = position;
		}

	}

	/**
	 * Message 1 advances the pager by one page unless MainActivity's side menu is open. It then
	 * schedules itself again while there is more than one banner.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 判断侧滑菜单是否打开
				if (!MainActivity.activity.mMenu.IsOpen()) {
					adViewPager.setCurrentItem((currentItem + 1));
				}
				if (listBanner.size() > 1) {
					handler.sendEmptyMessageDelayed(1, 5000);
				} else {
					handler.removeMessages(1);
				}
			}
		}
	};

	/**
	 * Pull-down sets pull_flag to 1 and restarts from page 1, so the response replaces everything.
	 * onLoadMore is empty because pull-up is disabled.
	 */
	class MyListener implements PullToRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			pullToRefresh = pullToRefreshLayout;
			pull_flag = 1;
			pagenum = 1;
			productRequest();
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		}
	}
}
