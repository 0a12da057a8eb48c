/*
 * Shows one product category as a pull-to-refresh list: the list's adapter holds category
 * "containers", a banner pager sits in the header, and a product grid and a load-state label sit
 * in the footers. onCreate builds the views, then sends two requests. The cache request loads
 * banners, order types and the brand, necklace and style lists into ConstantsClass. The product
 * request loads one page of products. Filter, city and order choices rewrite the fields that
 * productRequest sends, reset pagenum to 1 and set pull_flag to 3, so the next successful response
 * replaces the lists instead of appending to them. A Handler rotates the banner every 5 seconds
 * while more than one banner exists, and closes the order popup shortly after a choice.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.AdPageAdapter;
import com.dordelio.post.adapter.BusinessOrderAdapter;
import com.dordelio.post.adapter.BusinessPageAdapter;
import com.dordelio.post.adapter.BusinessProductAdapter;
import com.dordelio.post.ui.GridViewForScrollView;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.ConstantsClass;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.ScreenUtils;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusinessClassesActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout businessFilter, businessOrder, businessLocationCity;
	private TextView tvLocationCity, tv_order, tv_filter, TitleText,
			loadstateTv, tv_interest;
	private ImageView BackImage, ivOrder;
	private View head_more, head_top, NoDataView;
	private PopupWindow mPopWindow;
	/**
	 * pullToRefresh is the layout handed to onRefresh; it stays null until the first pull, which
	 * is why it is checked before refreshFinish is called.
	 */
	private PullToRefreshLayout business_list_view, pullToRefresh;
	private PullableListView givelist;
	private GridViewForScrollView gridProduct;
	private ListView list_order;
	private BaseApplication mApplication;
	private LayoutInflater inflater;
	/**
	 * The adapters hold these same list instances, so they are cleared and refilled in place and
	 * never reassigned; listOrder is filled by the cache response, listProducts backs the product
	 * grid and listContainers backs the main list.
	 */
	private List<Map<String, Object>> listOrder, listProducts, listContainers;
	private List<Map<String, Object>> listBanner;
	private BusinessPageAdapter businessPageAdapter;
	private BusinessProductAdapter productAdapter;
	private AdPageAdapter pageAdapter;
	/**
	 * Raw lists of string positions returned by the filter screen; productRequest parses each
	 * entry as an index into ConstantsClass.listBrands or listNecklaces, whose index 0 is the
	 * inserted "全部" entry.
	 */
	private List product_brand_ids, product_necklace_types;
	/**
	 * COLOR1 is the label color for the default state; COLOR2 marks an active filter or a
	 * non-default order.
	 */
	private int COLOR1 = Color.parseColor("#4A4A4A"), COLOR2 = Color
			.parseColor("#DD3333");
	/**
	 * BANNER_WHAT and ORDER_WHAT are Handler message codes; CODE_FILTER and CODE_CHOOSE_ADDRESS
	 * are request codes matched in onActivityResult.
	 */
	private static final int BANNER_WHAT = 1, ORDER_WHAT = 2,
			CODE_FILTER = 1001, CODE_CHOOSE_ADDRESS = 1009;
	private String userId = "", openKey = "";
	/**
	 * pagenum is the next page to ask for and grows only when a page returns products; pagemax is
	 * the page size. pull_flag is 1 after a pull refresh, 3 after a filter, city or order change
	 * and 2 otherwise; pull_tools clears the lists for 1 and 3, then sets it back to 2.
	 */
	private int pagenum = 1, pagemax = 10, pull_flag = 2;
	// dataLoadEnd==true 没有更多了 false加载中
	private boolean dataLoadEnd = false, isLand = false, orderFlag = false,
			filter_flag = false, has_banner = false;
	/**
	 * These fields are sent as request parameters; provinceid starts as "" but becomes "0" when
	 * the nationwide choice comes back from the address screen.
	 */
	private String location_province = "", location_city = "",
			location_area = "", cityid = "", provinceid = "", order_type = "",
			product_class_id = "", product_style_id = "",
			product_style_item = "", product_price_min = "",
			product_price_max = "", has_product_video = "0",
			product_brand_names = "", product_necklace_names = "";
	private ViewPager adViewPager;
	private View viewBanner;
	/**
	 * vg holds the indicator dots, tips holds their ImageViews, and currentItem is the last
	 * selected pager position, which each BANNER_WHAT advances by one.
	 */
	private ViewGroup vg = null;
	private ImageView[] tips = null;
	private int currentItem = 0;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BANNER_WHAT:
				// While MainActivity's menu is open the page does not move, but the message is
				// still re-posted below, so rotation resumes once the menu closes.
				if (!MainActivity.activity.mMenu.IsOpen()) {
					adViewPager.setCurrentItem(currentItem + 1);
				}
				// Each BANNER_WHAT posts the next one 5000 ms later, so a single pending message
				// keeps the rotation alive; the other senders remove pending messages first so
				// that two chains never run at once.
				if (listBanner.size() > 1) {
					handler.sendEmptyMessageDelayed(BANNER_WHAT, 5000);
				} else {
					handler.removeMessages(BANNER_WHAT);
				}
				break;
			case ORDER_WHAT:
				// ORDER_WHAT is posted 50 ms after an order item is tapped and closes the popup.
				mPopWindow.dismiss();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_classes);
		// initHeadView must run after initView, because it adds its header to givelist and creates
		// listBanner, which setBannerData fills when the cache response arrives.
		initView();
		initHeadView();
		ScrollListener();
		// Both requests run at the same time; productRequest may start productRequestCaches again
		// when the server's data_version changes.
		productRequestCaches();
		productRequest();
	}

	private void initView() {
		baseInitViewLoading();
		mApplication = (BaseApplication) getApplication();
		product_class_id = getIntent().getStringExtra("product_class_id");
		TitleText = (TextView) findViewById(R.id.head_text);
		head_more = findViewById(R.id.head_more);
		head_top = findViewById(R.id.head_top);
		BackImage = (ImageView) findViewById(R.id.head_back);
		TitleText.setText(getIntent().getStringExtra("product_class_name"));
		head_more.setVisibility(View.GONE);
		tvLocationCity = (TextView) findViewById(R.id.tv_location_city);
		ivOrder = (ImageView) findViewById(R.id.iv_order);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_filter = (TextView) findViewById(R.id.tv_filter);
		listOrder = new ArrayList<>();
		businessFilter = (LinearLayout) findViewById(R.id.ll_filter);
		businessOrder = (LinearLayout) findViewById(R.id.ll_order);
		businessLocationCity = (LinearLayout) findViewById(R.id.ll_location_city);
		business_list_view = (PullToRefreshLayout) findViewById(R.id.business_list_view);
		business_list_view.setOnRefreshListener(new MyListener());
		givelist = (PullableListView) findViewById(R.id.business_list);
		// Pull-up is turned off; the scroll listener loads further pages instead.
		givelist.setCanPullUp(false);
		// 相关推荐
		inflater = LayoutInflater.from(this);
		View productView = inflater.inflate(R.layout.layout_business_interest,
				null);
		gridProduct = (GridViewForScrollView) productView
				.findViewById(R.id.product_grid);
		tv_interest = (TextView) productView.findViewById(R.id.tv_interest);
		tv_interest.setVisibility(View.GONE);
		listProducts = new ArrayList<>();
		productAdapter = new BusinessProductAdapter(this, listProducts);
		gridProduct.setAdapter(productAdapter);
		// The product grid footer is added before the load-state footer, so the label always shows
		// below the grid; neither footer is selectable.
		givelist.addFooterView(productView, null, false);

		View footerView = inflater.inflate(
				R.layout.allview_footer_more, null);
		loadstateTv = (TextView) footerView
				.findViewById(R.id.loadstate_tv_down);
		givelist.addFooterView(footerView, null, false);
		// 分类
		listContainers = new ArrayList<>();
		businessPageAdapter = new BusinessPageAdapter(this, listContainers);
		givelist.setAdapter(businessPageAdapter);

		BackImage.setOnClickListener(this);
		businessLocationCity.setOnClickListener(this);
		businessFilter.setOnClickListener(this);
		businessOrder.setOnClickListener(this);
		NoDataView = findViewById(R.id.base_reload);
		NoDataView.setOnClickListener(this);
		head_top.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BusinessClassesActivity"); // 页面统计开始
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BusinessClassesActivity"); // 页面统计结束
		MobclickAgent.onPause(this); // 保存onResume开始计时
	}

	@Override
	public void onClick(View arg0) {
		// isFastDoubleClick drops repeated taps, so one burst of taps cannot open a screen twice.
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent;
			switch (arg0.getId()) {
			case R.id.ll_location_city:
				intent = new Intent(this, ChooseAddress.class);
				intent.putExtra("tag", "1");
				startActivityForResult(intent, CODE_CHOOSE_ADDRESS);
				break;
			case R.id.ll_filter:
				intent = new Intent(this, BusinessFilterActivity.class);
				intent.putExtra("product_style_item", product_style_item);
				intent.putExtra("product_price_min", product_price_min);
				intent.putExtra("product_price_max", product_price_max);
				intent.putExtra("has_product_video", has_product_video);
				intent.putExtra("product_brand_names", product_brand_names);
				intent.putExtra("product_necklace_names", product_necklace_names);
				intent.putStringArrayListExtra("product_brand_ids",
						(ArrayList) product_brand_ids);
				intent.putStringArrayListExtra("product_necklace_types",
						(ArrayList) product_necklace_types);
				startActivityForResult(intent, CODE_FILTER);
				break;
			case R.id.ll_order:
				showOrderPopupWindow();
				// Toggles the arrow icon; the popup's dismiss listener sets it back to up and
				// orderFlag to false, so closing the popup by tapping outside it keeps the two in
				// step.
				if (orderFlag) {
					ivOrder.setImageResource(R.mipmap.group_screen_arrow_up);
					orderFlag = false;
				} else {
					ivOrder.setImageResource(R.mipmap.group_screen_arrow_down);
					orderFlag = true;
				}
				break;
			case R.id.head_back:
				onBackPressed();
				break;
			case R.id.head_top:
				// Jumps back to the top and restores the category title, which the scroll listener
				// swaps for a hint once the list has scrolled past row 3.
				givelist.setSelection(0);
				TitleText.setText(getIntent().getStringExtra("product_class_name"));
				break;
			case R.id.base_reload:
				// The reload view retries both requests, because either one may have been skipped
				// for lack of network.
				productRequestCaches();
				productRequest();
				break;
			}
		}
	}

	/**
	 * 分类缓存 banner/排序/品牌/项链/款式
	 **/
	private void productRequestCaches() {
		// Credentials are read again on every call; joining with "" turns the stored value into a
		// String, and a null value becomes the text "null".
		userId = "" + Mysharedpreference.getstring(BusinessClassesActivity.this,
				"login_info", "user_id");
		openKey = "" + Mysharedpreference.getstring(BusinessClassesActivity.this,
				"login_info", "open_key");
		if ((NetWorkHelper.isNetworkAvailable(this))) {
			// The timestamp is in seconds, and sign is the MD5 of uid + timestamp + open_key, the
			// same scheme productRequest uses; for example, uid "7" and time "100" give
			// MD5.encode("7100" + openKey).
			String time = "" + System.currentTimeMillis() / 1000L;
			// 分类缓存数据
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", userId);
			params.put("timestamp", time);
			params.put("sign", MD5.encode(userId + time + openKey));
			// 项链分类
			params.put("product_class_id", product_class_id);
			VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
					mApplication) {
				@Override
				public void reqSuccess(String response) {
					Map<String, Object> map = JsonUtil.getMapForJson(response);
					// When pasrseMessage returns false, none of the cached lists are touched.
					if (JsonUtil.pasrseMessage(map,
							BusinessClassesActivity.this)) {
						/**** 广告页 ***/
						setBannerData(JsonUtil.getlistForJson(""
								+ map.get("banners")));
						/**** 排序 ***/
						listOrder.clear();
						listOrder.addAll(JsonUtil.getlistForJson(""
								+ map.get("order_types")));
						/**** 品牌 ***/
						ConstantsClass.listBrands = JsonUtil
								.getlistForJson(""
										+ map.get("product_brands"));
						Map<String, Object> mapBrands = new HashMap<>();
						// A "全部" entry is inserted at index 0 of both brands and necklaces, so the
						// filter screen's positions count from it and position 0 means all.
						mapBrands.put("product_brand_name", "全部");
						mapBrands.put("product_brand_content", "");
						ConstantsClass.listBrands.add(0, mapBrands);
						/**** 项链 ***/
						ConstantsClass.listNecklaces = JsonUtil
								.getlistForJson(""
										+ map.get("product_necklaces"));
						Map<String, Object> mapColors = new HashMap<>();
						mapColors.put("product_necklace_name", "全部");
						mapColors.put("product_necklace_content", "");
						ConstantsClass.listNecklaces.add(0, mapColors);
						/**** 款式 ***/
						ConstantsClass.listStyles = JsonUtil
								.getlistForJson(""
										+ map.get("product_styles"));
					}
				}

				@Override
				public void reqError(String error) {
				}
			};
			VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New
					+ "cache/product/class", params, volleyRequest,
					"cache/product/class");
		} else {
			// With no network only the reload view is shown; productRequest passes 0 instead of 1
			// for the same case.
			showReloadViewLoading(1);
		}
	}

	/**
	 * 商品列表
	 */
	private void productRequest() {
		userId = "" + Mysharedpreference.getstring(BusinessClassesActivity.this,
				"login_info", "user_id");
		openKey = "" + Mysharedpreference.getstring(BusinessClassesActivity.this,
				"login_info", "open_key");
		if ((NetWorkHelper.isNetworkAvailable(this))) {
			dismissReloadViewLoading();
			givelist.setVisibility(View.VISIBLE);
			showBaseViewLoading();
			String time = "" + System.currentTimeMillis() / 1000L;
			// A LinkedHashMap keeps the parameters in insertion order, so indexed keys such as
			// product_brand_ids[0] and [1] are sent in sequence.
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("uid", userId);
			params.put("timestamp", time);
			params.put("sign", MD5.encode(userId + time + openKey));
			// 分页数据
			params.put("page", pagenum + "");
			params.put("perpage", pagemax + "");
			// 城市
			params.put("city_id", cityid);
			params.put("province_id", provinceid);
			params.put("province_name", location_province);
			params.put("city_name", location_city);
			// 项链分类/订单排序
			params.put("order_type", order_type);
			params.put("product_class_id", product_class_id);
			// 主题/颜色/品牌/类型/最小值/最大值/带视频标志
			params.put("product_style_id", product_style_id);
			// If the first selected position is "0", meaning all brands, an empty
			// product_brand_ids is sent. Otherwise each position becomes an id: positions
			// ["2","5"] send product_brand_ids[0] as the product_brand_id of listBrands[2] and
			// product_brand_ids[1] as that of listBrands[5]. This needs the cache response to have
			// filled listBrands first.
			if (product_brand_ids != null && product_brand_ids.size() > 0) {
				if (!"0".equals(product_brand_ids.get(0) + "")) {
					for (int i = 0; i < product_brand_ids.size(); i++) {
						int position = Integer.parseInt(product_brand_ids
								.get(i) + "");
						params.put("product_brand_ids" + "[" + i + "]",
								ConstantsClass.listBrands.get(position).get(
										"product_brand_id")
										+ "");
					}
				} else {
					params.put("product_brand_ids", "");
				}
			}
			// Same mapping as the brands, using listNecklaces and the key product_necklace_ids.
			if (product_necklace_types != null
					&& product_necklace_types.size() != 0) {
				if (!"0".equals(product_necklace_types.get(0) + "")) {
					for (int i = 0; i < product_necklace_types.size(); i++) {
						int position = Integer.parseInt(product_necklace_types
								.get(i) + "");
						params.put("product_necklace_ids" + "[" + i + "]",
								ConstantsClass.listNecklaces.get(position).get(
										"product_necklace_id")
										+ "");
					}
				} else {
					params.put("product_necklace_ids", "");
				}
			}
			params.put("product_price_min", product_price_min);
			params.put("product_price_max", product_price_max);
			params.put("has_product_video", has_product_video);
			VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
					mApplication) {
				@Override
				public void reqSuccess(String response) {
					dismissBaseViewLoading();
					// pull_tools runs before the new data is parsed, so after a refresh or a
					// filter change the lists are emptied and refilled instead of extended;
					// clearing isLand lets the next scroll load again.
					pull_tools();
					isLand = false;
					Map<String, Object> map = JsonUtil.getMapForJson(response);
					if (JsonUtil.pasrseMessage(map,
							BusinessClassesActivity.this)) {
						// If the stored version is empty or differs from the response, the caches
						// are fetched again and the new version is saved, but only when it is not
						// empty; for example, stored "3" with response "4" refetches and saves
						// "4", and the next response "4" skips the refetch.
						String data_version_str = "" + map.get("data_version");
						String shared_data_version_str = Mysharedpreference
								.getstring(BusinessClassesActivity.this,
										"data_version", "class_data_version");
						if (StringUtils.isEmpty(shared_data_version_str)
								|| !shared_data_version_str
										.equals(data_version_str)) {
							productRequestCaches();
							if (!StringUtils.isEmpty(data_version_str)) {
								Mysharedpreference.mysharedpreference(
										BusinessClassesActivity.this,
										"data_version", data_version_str,
										"class_data_version");
							}
						}
						/**** 分类 ***/
						setContainersData(JsonUtil.getlistForJson(""
								+ map.get("containers")));
						/**** 产品 ***/
						setProductsData(JsonUtil.getlistForJson(""
								+ map.get("products")));
					} else {
						// Leaving dataLoadEnd false means reaching the end of the list again
						// retries the same page.
						dataLoadEnd = false;
						loadstateTv.setText("数据请求失败");
					}
				}

				@Override
				public void reqError(String error) {
					isLand = false;
					dataLoadEnd = false;
					// Finishes a pending pull animation; pull_flag is not reset here, so the next
					// successful response still clears the lists.
					if (pull_flag == 1 && pullToRefresh != null) {
						pullToRefresh.refreshFinish(0);
					}
					// pagenum above 1 means a later page failed, so the loaded items stay and only
					// the label changes; a failed first page hides the list and shows the reload
					// view.
					if (pagenum > 1) {
						// 加载更多失败
						dismissBaseViewLoading();
						loadstateTv.setText("数据请求失败");
					} else {
						givelist.setVisibility(View.GONE);
						showReloadViewLoading(1);
					}
				}
			};
			VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New
					+ "product", params, volleyRequest, "product");
		} else {
			showReloadViewLoading(0);
		}
	}

	/**
	 * With no banners the header is removed; otherwise listBanner is replaced, one dot is rebuilt
	 * per banner, and the 5 s rotation restarts only when there are at least two banners.
	 */
	private void setBannerData(List<Map<String, Object>> list) {
		if (list.size() == 0) {
			has_banner = false;
			givelist.removeHeaderView(viewBanner);
		} else {
			has_banner = true;
			if (listBanner.size() > 0) {
				listBanner.clear();
			}
			listBanner.addAll(list);
			pageAdapter.notifyDataSetChanged();
			InitGV(list.size());
			handler.removeMessages(BANNER_WHAT);
			if (listBanner.size() > 1) {
				handler.sendEmptyMessageDelayed(BANNER_WHAT, 5000);
			}
		}
	}

	/**
	 * While a filter is active the containers are emptied rather than filled, so filtered results
	 * show products only.
	 */
	private void setContainersData(List<Map<String, Object>> list) {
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

	/**
	 * A non-empty page is appended and pagenum moves on: pagenum 1 with 10 products becomes 2, so
	 * the next scroll asks for page 2. An empty page sets dataLoadEnd, which stops scroll loading;
	 * if the grid is still empty the reload view is shown instead of the end message.
	 */
	private void setProductsData(List<Map<String, Object>> list) {
		if (list != null && list.size() > 0) {
			dataLoadEnd = false;
			loadstateTv.setText("加载完成");
			pagenum++;
			listProducts.addAll(list);
			productAdapter.notifyDataSetChanged();
		} else {
			dataLoadEnd = true;
			if (productAdapter.getCount() <= 0) {
				showReloadViewLoading(1);
			} else {
				loadstateTv.setText("已经没有更多了");
			}
		}
	}

	/**
	 * Case 1 also stops the pull-refresh animation; both cases clear and notify both adapters,
	 * then set pull_flag to 2 so that later pages append.
	 */
	private void pull_tools() {
		switch (pull_flag) {
		case 1:
			if (pullToRefresh != null) {
				pullToRefresh.refreshFinish(0);
			}
			listContainers.clear();
			listProducts.clear();
			businessPageAdapter.notifyDataSetChanged();
			productAdapter.notifyDataSetChanged();
			pull_flag = 2;
			break;
		case 3:
			listContainers.clear();
			listProducts.clear();
			businessPageAdapter.notifyDataSetChanged();
			productAdapter.notifyDataSetChanged();
			pull_flag = 2;
			break;
		}
	}

	private void ScrollListener() {
		gridProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!CommonUtils.isFastDoubleClick()) {
					Intent intent = new Intent(BusinessClassesActivity.this,
							WantSellDetailActivity.class);
					// The product's product_id is passed to the detail screen under the key
					// transaction_id.
					intent.putExtra("transaction_id",
							listProducts.get(position).get("product_id") + "");
					startActivity(intent);
				}
			}
		});
		givelist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getFirstVisiblePosition counts the header too; past position 3 the title
					// becomes a tap-to-top hint.
					if (givelist.getFirstVisiblePosition() > 3) {
						TitleText.setText("点击我返回顶部");
					} else {
						TitleText.setText(getIntent().getStringExtra(
								"product_class_name"));
					}
					// getCount includes the header and footers, so this fires once the load-state
					// footer is the last visible row. The label changes on every such idle scroll,
					// while isLand lets only one request run at a time.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !dataLoadEnd) {
						loadstateTv.setText("正在加载...");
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled filter or address screen leaves the current
		// query untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_FILTER:
				// Every filter field is replaced by what the filter screen returns; getStringExtra
				// gives null for any key it did not set.
				product_style_id = data.getStringExtra("product_style_id");
				product_style_item = data.getStringExtra("product_style_item");
				product_brand_ids = data
						.getStringArrayListExtra("product_brand_ids");
				product_necklace_types = data
						.getStringArrayListExtra("product_necklace_types");
				product_brand_names = data.getStringExtra("product_brand_names");
				product_necklace_names = data
						.getStringExtra("product_necklace_names");
				product_price_min = data.getStringExtra("product_price_min");
				product_price_max = data.getStringExtra("product_price_max");
				has_product_video = data.getStringExtra("has_product_video");
				pull_flag = 3;
				pagenum = 1;
				// When every field is empty and has_product_video is empty or "0", the screen
				// counts as unfiltered: the label and color are reset, and the banner header is
				// added back only if a banner exists and no header is attached. Any other value
				// removes the banner header.
				if (StringUtils.isEmpty(product_style_id)
						&& StringUtils.isEmpty(product_brand_names)
						&& StringUtils.isEmpty(product_necklace_names)
						&& StringUtils.isEmpty(product_price_min)
						&& StringUtils.isEmpty(product_price_max)
						&& (StringUtils.isEmpty(has_product_video) || "0"
								.equals(has_product_video))) {
					tv_filter.setText("筛选");
					tv_filter.setTextColor(COLOR1);
					filter_flag = false;
					if (has_banner && givelist.getHeaderViewsCount() <= 0) {
						givelist.addHeaderView(viewBanner);
					}
					pageAdapter.notifyDataSetChanged();
				} else {
					tv_filter.setText("已筛选");
					tv_filter.setTextColor(COLOR2);
					filter_flag = true;
					givelist.removeHeaderView(viewBanner);
				}
				productRequest();
				break;
			case CODE_CHOOSE_ADDRESS:
				// A null result means the nationwide choice: all location fields are cleared and
				// provinceid is set to "0".
				if (data == null) {
					tvLocationCity.setText("全国");
					location_province = "";
					location_city = "";
					location_area = "";
					cityid = "";
					provinceid = "0";
					pull_flag = 3;
				} else {
					tvLocationCity.setText(data.getStringExtra("city"));
					cityid = data.getStringExtra("cityid");
					// "全省/市" selects a whole province, so the city name is sent empty while cityid
					// and provinceid still come from the result.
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
			}
		}
	}

	private void showOrderPopupWindow() {
		// A new popup is built on each tap; its focusable flag makes it take input until it is
		// dismissed.
		View contentView = inflater.inflate(R.layout.business_list_order, null);
		// 设置PopupWindow的View
		mPopWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(contentView);
		// 设置PopupWindow弹出窗体可点击
		mPopWindow.setFocusable(true);
		mPopWindow.setTouchable(true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(
				Color.parseColor("#55000000")));

		mPopWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						ivOrder.setImageResource(R.mipmap.group_screen_arrow_up);
						orderFlag = false;
					}
				});

		mPopWindow.showAsDropDown(businessOrder);
		list_order = (ListView) contentView.findViewById(R.id.list_order);
		/** 背景柔光 **/
		View view_bg = contentView.findViewById(R.id.view_bg);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The dim area below the list is sized to the screen height minus the absolute value of
		// the content top plus the list bottom, and tapping it closes the popup.
		params.height = ScreenUtils.getScreenHeight(BusinessClassesActivity.this)
				- Math.abs(contentView.getTop() + list_order.getBottom());
		view_bg.setLayoutParams(params);
		view_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
			}
		});
		/** 内容选项 **/
		final BusinessOrderAdapter adapter = new BusinessOrderAdapter(this,
				listOrder);
		list_order.setAdapter(adapter);
		list_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!CommonUtils.isFastDoubleClick()) {
					// Row 0 is treated as the default order and keeps COLOR1; any other row marks
					// the label with COLOR2.
					if (position == 0) {
						tv_order.setTextColor(COLOR1);
					} else {
						tv_order.setTextColor(COLOR2);
					}
					adapter.selectPosition(position);
					// The chosen order_type starts a fresh page 1 with pull_flag 3, and the popup
					// closes 50 ms later through ORDER_WHAT.
					order_type = listOrder.get(position).get("order_type")
							+ "";
					pull_flag = 3;
					pagenum = 1;
					productRequest();
					handler.sendEmptyMessageDelayed(ORDER_WHAT, 50);
				}
			}
		});
		// When the popup reopens, the earlier choice is highlighted by parsing order_type as a row
		// index, so order_type values must be numeric strings equal to their row positions.
		if (!StringUtils.isEmpty(order_type)) {
			adapter.selectPosition(Integer.parseInt(order_type));
		} else {
			adapter.selectPosition(0);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts the rotation when the screen becomes visible; onStop removes pending messages
		// so the pager does not advance while hidden.
		handler.removeMessages(BANNER_WHAT);
		if (listBanner.size() > 1) {
			handler.sendEmptyMessageDelayed(BANNER_WHAT, 5000);
		} else {
			handler.removeMessages(BANNER_WHAT);
		}
	}

	@Override
	public void onStop() {
		handler.removeMessages(BANNER_WHAT);
		super.onStop();
	}

	public void initHeadView() {
		listBanner = new ArrayList<>();
		pageAdapter = new AdPageAdapter(BusinessClassesActivity.this, listBanner);
		viewBanner = LayoutInflater.from(this).inflate(R.layout.banner, null);
		vg = (ViewGroup) viewBanner.findViewById(R.id.viewGroup);
		adViewPager = (ViewPager) viewBanner.findViewById(R.id.vp);
		adViewPager.setAdapter(pageAdapter);
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());
		adViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_UP:
					// When the finger lifts, the 5 s countdown starts over; the drag itself pauses
					// rotation in MyPageChangeListener.
					if (listBanner.size() > 1) {
						handler.removeMessages(BANNER_WHAT);
						handler.sendEmptyMessageDelayed(BANNER_WHAT, 5000);
					} else {
						handler.removeMessages(BANNER_WHAT);
					}
					break;
				default:
					break;
				}
				// Returning false lets the ViewPager still handle the touch.
				return false;
			}
		});
		givelist.addHeaderView(viewBanner);
	}

	/**
	 * Builds one 20x20 pixel dot with 5 pixel side margins per banner; dot 0 gets
	 * page_indicator_unfocused, the same drawable initHeadVgNum gives the selected position.
	 */
	private void InitGV(int length) {
		tips = new ImageView[length];
		vg.removeAllViews();
		for (int i = 0; i < length; i++) {
			ImageView imageView = new ImageView(this);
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

	private void initHeadVgNum(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i != selectItems) {
				tips[i].setBackgroundResource(R.mipmap.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);
			}
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// State 1 is ViewPager.SCROLL_STATE_DRAGGING.
			if (arg0 == 1) { // 手势拖动中，暂停自动轮播
				handler.removeMessages(BANNER_WHAT);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The pager position is taken modulo the banner count to pick a dot, so positions may
			// grow past the list size: with 3 banners, position 7 selects dot 1. currentItem is
			// stored so the next automatic step moves to position + 1.
			initHeadVgNum(position % listBanner.size());
			currentItem = position;
		}

	}

	/**
	 * A pull down restarts at page 1 with pull_flag 1; on success pull_tools clears the lists and
	 * ends the animation, and on failure reqError ends it. onLoadMore does nothing because pull-up
	 * is turned off.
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
}
