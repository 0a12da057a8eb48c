/*
 * Shows a business page as one pull-to-refresh list: a banner pager and a grid of category tags as
 * headers, container rows from the adapter, and a product grid plus a load-state line as footers.
 * On creation it sends two signed POST requests at once: "product" returns containers and paged
 * products, and "cache/product" returns banners and tags. Scrolling to the bottom while idle loads
 * the next product page. A pull-down, or the static ischange flag on resume, reloads from page 1,
 * and pull_tools clears the old lists when that reply arrives. Handler message 1 advances the
 * banner every 5 seconds while there are at least two banners; it is cancelled in onStop and while
 * the user drags.
 */
package com.dordelio.post.page.Fragemnt;

import android.content.Intent;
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
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.BaseFragment;
import com.dordelio.post.R;
import com.dordelio.post.adapter.AdPageAdapter;
import com.dordelio.post.adapter.BusinessPageAdapter;
import com.dordelio.post.adapter.BusinessProductAdapter;
import com.dordelio.post.common.Contant;
import com.dordelio.post.page.BannerActivity;
import com.dordelio.post.page.BusinessBuyClassesActivity;
import com.dordelio.post.page.BusinessClassesActivity;
import com.dordelio.post.page.CompleteMessageActivity;
import com.dordelio.post.page.MainActivity;
import com.dordelio.post.page.RegisterActivityNew;
import com.dordelio.post.page.TransferPublishOneActivity;
import com.dordelio.post.page.WantSellDetailActivity;
import com.dordelio.post.ui.pulltorefresh.PullToRefreshLayout;
import com.dordelio.post.ui.pulltorefresh.PullableListView;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.NetWorkHelper;
import com.dordelio.post.utils.ScreenUtils;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessFragemnt extends BaseFragment implements View.OnClickListener {
	private PullToRefreshLayout business_list_view; // 大的上下拉效果控制
	private PullableListView givelist; // 主列表
	private View Bottom_but;
	private LayoutInflater inflater;
	private MainActivity MyMainactivity; // 主界面的activty
	private View view = null;
	private String userId = "";
	private String openKey = "";
	private BusinessPageAdapter businessPageAdapter; // 容器区的adapter
	private View ivTotop, viewTag; // 置顶布局, 分类标签布局
	/**
	 * Static flag, so every instance shares it; onResume reloads from page 1 when it is true and
	 * then resets it.
	 */
	static public boolean ischange = false;
	private PullToRefreshLayout pullToRefresh;
	/**
	 * pagenum is the next product page to request and grows only when a page returns items;
	 * pagemax is sent as perpage; pull_flag 1 marks a pending reload whose reply must replace the
	 * lists, and 2 means replies append.
	 */
	private int pagenum = 1, pagemax = 10, pull_flag = 2;
	/**
	 * Set once a product page comes back empty, which stops scroll-triggered loads; a non-empty
	 * page or a refresh reply sets it back to false.
	 */
	private boolean dataLoadEnd = false;
	/**
	 * Set before a scroll-triggered request and cleared in both callbacks, so only one such
	 * request is in flight at a time.
	 */
	private boolean isLand = false;
	private TextView loadstateTv, iv_totop_text, iv_totop_text_bg, po_publish_text, po_publish_text_bg;
	private ViewPager adViewPager;//banner广告
	private List<Map<String, Object>> listBanner;
	private AdPageAdapter pageAdapter;
	private ViewGroup vg = null;
	private ImageView[] tips = null;
	/**
	 * Last pager position reported by onPageSelected; the handler moves the pager to this value
	 * plus one.
	 */
	private int currentItem = 0;
	private View NoDataView, viewBanner;
	private DisplayImageOptions optionsImage;
	private BaseApplication mApplication;
	private GridView gridProduct;
	private TextView tv_interest; //您可能感兴趣的内容
	private List<Map<String, Object>> listContainers;
	private BusinessProductAdapter productAdapter;
	private List<Map<String, Object>> listProducts;

	/**
	 * Message 1 is the banner auto-advance tick, scheduled from onStart, setBannerData and the
	 * pager touch listener.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:

					// While the main activity's menu is open the page does not move, but the tick
					// is still rescheduled below.
					if (!MainActivity.activity.mMenu.IsOpen()) {
						adViewPager.setCurrentItem(currentItem + 1);
					}

					//5秒钟自动轮播
					if (listBanner.size() > 1) {
						// Re-posting keeps the carousel running; with zero or one banner the chain
						// ends here.
						handler.sendEmptyMessageDelayed(1, 5000);
					} else {
						handler.removeMessages(1);
					}
					break;

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept because initView and addBusinessClassesView inflate with it later.
		this.inflater = inflater;
		view = inflater.inflate(R.layout.businesspage_fragemnt, container, false);
		MyMainactivity = (MainActivity) getActivity();
		// initView must run first because it creates givelist and gridProduct, which initHeadView
		// and toSetListener use; initHeadView also creates listBanner, which onStart reads.
		initView();
		initHeadView();
		toSetListener();
		// Both requests start without waiting for each other, so their replies can arrive in
		// either order.
		productRequest();
		productRequestCaches();
		return view;
	}

	private void initView() {
		baseInitViewLoading(view);
		mApplication = (BaseApplication) MyMainactivity.getApplication();
		optionsImage = mApplication.initDisplayImageOptions();
		//获取userId
		userId = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "user_id");
		openKey = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "open_key");
		po_publish_text = (TextView) view.findViewById(R.id.po_publish_text);
		po_publish_text_bg = (TextView) view.findViewById(R.id.po_publish_text_bg);
		iv_totop_text_bg = (TextView) view.findViewById(R.id.iv_totop_text_bg);
		iv_totop_text = (TextView) view.findViewById(R.id.iv_totop_text);
		MYTypeface.myTypeface(MyMainactivity, iv_totop_text_bg, iv_totop_text, po_publish_text, po_publish_text_bg);
		Bottom_but = (View) view.findViewById(R.id.bottom_but_img);
		ivTotop = (View) view.findViewById(R.id.iv_totop);
		business_list_view = (PullToRefreshLayout) view.findViewById(R.id.business_list_view);
		business_list_view.setOnRefreshListener(new MyListener());
		givelist = (PullableListView) view.findViewById(R.id.business_list);
		// Pull-up is turned off; the scroll listener in toSetListener drives paging instead.
		givelist.setCanPullUp(false);

		//您可能感兴趣的内容
		View viewProduct = inflater.inflate(R.layout.layout_business_interest, givelist, false);
		gridProduct = (GridView) viewProduct.findViewById(R.id.product_grid);
		// Pressed, selected and focus states are turned off on the grid; item clicks still go to
		// the listener set in toSetListener.
		gridProduct.setClickable(false);
		gridProduct.setPressed(false);
		gridProduct.setSelected(false);
		gridProduct.setFastScrollEnabled(false);
		gridProduct.setFocusable(false);
		tv_interest = (TextView) viewProduct.findViewById(R.id.tv_interest);
		listProducts = new ArrayList<Map<String, Object>>();
		productAdapter = new BusinessProductAdapter(MyMainactivity, listProducts);
		gridProduct.setAdapter(productAdapter);

		// 设置FooterView
		givelist.addFooterView(viewProduct, null, false);
		// Second footer with the load-state text; it is added after the product grid, so it sits
		// at the very bottom.
		View footerView = inflater.inflate(R.layout.allview_footer_more, givelist, false);
		loadstateTv = (TextView) footerView.findViewById(R.id.loadstate_tv_down);
		givelist.addFooterView(footerView, null, false);

		// 容器区的数据，并且初始化adapter
		listContainers = new ArrayList<Map<String, Object>>();
		businessPageAdapter = new BusinessPageAdapter(MyMainactivity, listContainers);
		givelist.setAdapter(businessPageAdapter);

		NoDataView = (View) view.findViewById(R.id.base_reload);
		NoDataView.setOnClickListener(this);
		Bottom_but.setOnClickListener(this);
		ivTotop.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts the carousel when the fragment becomes visible, and only if there are at least
		// two banners.
		if (listBanner.size() > 1) {
			handler.sendEmptyMessageDelayed(1, 5000);
		} else {
			handler.removeMessages(1);
		}
	}

	@Override
	public void onStop() {
		// Stops pending ticks so the pager is not moved while the fragment is stopped.
		handler.removeMessages(1);
		super.onStop();
	}

	private void toSetListener() {
		gridProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				if (!CommonUtils.isFastDoubleClick()) {
					Intent intent = new Intent(MyMainactivity, WantSellDetailActivity.class);
					// The product's "product_id" is passed as the "transaction_id" extra.
					intent.putExtra("transaction_id", "" + (listProducts.get (position)).get("product_id"));
					startActivity(intent);
				}
			}
		});
		givelist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Positions include headers, so the back-to-top button appears once the first
				// visible row is at index 3 or higher.
				if (givelist.getFirstVisiblePosition() >= 3) {
					ivTotop.setVisibility(View.VISIBLE);
				} else {
					ivTotop.setVisibility(View.GONE);
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// getCount includes headers and footers, so the last visible index equals
					// count minus one only when the load-state footer is on screen.
					if ((view.getLastVisiblePosition() == (view.getCount() - 1)) && !dataLoadEnd) {
						loadstateTv.setText("正在加载...");
						if (!isLand) {
							isLand = true;
							productRequest();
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
	 * Acts only when pull_flag is 1. It is called at the top of a success reply, before new data
	 * is added, so a reload replaces the lists instead of appending to them. It stores this
	 * request's timestamp so the next request sends it as last_requested_at, then sets pull_flag
	 * to 2 so later pages append.
	 */
	private void pull_tools(final String time) {
		switch (pull_flag) {
			case 1:
				if (!StringUtils.isEmpty(time)) {
					Contant.business_LastUpDateTime = time;
				}
				dataLoadEnd = false;
				listContainers.clear();
				listProducts.clear();
				if (pullToRefresh != null) {
					// pullToRefresh stays null until the first pull gesture, so a reload started
					// from onResume can reach this point with no layout to finish.
					pullToRefresh.refreshFinish(0);
				}
				productAdapter.notifyDataSetChanged();
				businessPageAdapter.notifyDataSetChanged();
				pull_flag = 2;
				break;
		}
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
			case R.id.iv_totop:
				// Index 0 is the banner header, the top of the list.
				givelist.setSelection(0);
				ivTotop.setVisibility(View.GONE);
				break;
			case R.id.bottom_but_img: // 发布按钮
				// 首先判断是否已经登陆过了，没登录就跳转到统一的登陆页面
				// 登陆了，在判断是否激活了，没激活就跳转到激活页面
				// 登陆并且激活成功，就显示给出的界面
				userId = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "user_id");
				openKey = "" + Mysharedpreference.getstring(MyMainactivity, "login_info", "open_key");
				// An empty user id means not logged in; the static MainActivity.page_action is set
				// to "business_publish" before registration opens.
				if ("".equals(userId)) { // 没登录后的跳转
					// 给出onresume的接口，这里指定你是哪个界面
					MainActivity.page_action = "business_publish";
					Intent intent = new Intent(MyMainactivity, RegisterActivityNew.class);
					startActivity(intent);
					MyMainactivity.overridePendingTransition(R.anim.activity_open, 0);
				} else {// 登陆过了，就判断是否激活，没激活就跳到激活界面
					// Any has_user_info other than "1" sends a logged-in user to complete the
					// profile first.
					if (!"1".equals("" + Mysharedpreference.getstring(MyMainactivity, "login_info", "has_user_info"))) {// 没有激活
						// 给出onresume的接口，这里指定你是哪个界面
						MainActivity.page_action = "business_publish";
						Intent intent = new Intent(MyMainactivity, CompleteMessageActivity.class);
						startActivity(intent);
					} else { // 登陆并且激活过了，跳到给出界面
						Intent intent = new Intent(MyMainactivity, TransferPublishOneActivity.class);
						startActivity(intent);
					}
				}
				break;
			case R.id.base_reload:
				// Retries both requests after a failure screen.
				productRequestCaches();
				productRequest();
				break;
		}
	}

	@Override
	public void onResume() {
		// UMENG统计
		MobclickAgent.onPageStart("BusinessFragemnt"); // 统计页面
		// 发布、置顶、删除后重新从第一页加载
		if (ischange) {
			pull_flag = 1;
			pagenum = 1;
			productRequest();
			ischange = false;
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// UMENG统计
		MobclickAgent.onPageEnd("BusinessFragemnt"); // 保证 onPageEnd 在onPause
		// 之前调用,因为 onPause
		// 中会保存信息
		super.onPause();
	}
	
	public void initHeadView(){
		listBanner = new ArrayList<Map<String, Object>>();
		pageAdapter = new AdPageAdapter(MyMainactivity, listBanner);
		// Inflated with no parent; it is added as the first list header at the end of this method.
		viewBanner = LayoutInflater.from(getActivity()).inflate(R.layout.banner,null);
		vg = (ViewGroup) viewBanner.findViewById(R.id.viewGroup);
		adViewPager = (ViewPager) viewBanner.findViewById(R.id.vp);
		adViewPager.setAdapter(pageAdapter);
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());
		// Returns false so the pager still handles the swipe; on release the 5-second delay is
		// measured from that moment.
		adViewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_MOVE:

					break;
				case MotionEvent.ACTION_UP:
					//开始图片滚动

					//5秒钟自动轮播
					if (listBanner.size() > 1) {
						// Removing the pending tick before posting a new one keeps a single timer
						// chain.
						handler.removeMessages(1);
						handler.sendEmptyMessageDelayed(1, 5000);
					} else {
						handler.removeMessages(1);
					}
					break;
				default:

					break;
				}

				return false;
			}
		});
		givelist.addHeaderView(viewBanner);
	}

	/**
	 * 添加顶部标签
	 * @param list
	 */
	private void addBusinessClassesView(List<Map<String, Object>> list) {
		// Drops the tag header from any earlier call, so repeated cache loads replace it instead
		// of stacking copies.
		givelist.removeHeaderView(viewTag);
		viewTag = inflater.inflate(R.layout.layout_grid_tags, givelist, false);
		GridLayout gl = (GridLayout) viewTag.findViewById(R.id.gl);
		for (int i = 0; i < list.size(); i ++){
			final Map<String, Object> data = list.get(i);
			View view = inflater.inflate(R.layout.item_business_tags, null);
			TextView tab_text = (TextView) view.findViewById(R.id.tab_text);
			ImageView img = (ImageView) view.findViewById(R.id.tab_img);
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			// Each tag gets a quarter of the screen width; on a 1080-pixel screen that is 270
			// pixels.
			params.width = ScreenUtils.getScreenWidth(getActivity()) / 4;
			view.setLayoutParams(params);

			tab_text.setText("" + data.get("product_class_name"));
			String image = ""+data.get("product_class_cover_url");
			if (!StringUtils.isEmpty(image)) {
				mApplication.imageLoader.displayImage(image, img,
						optionsImage);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!CommonUtils.isFastDoubleClick()) {
						// Type "2" opens the buy-classes screen, "3" opens product_class_url in
						// BannerActivity, and any other value opens the class listing with its id
						// and name.
						if ("2".equals ("" + data.get("product_class_type"))) {
							Intent intent = new Intent(MyMainactivity, BusinessBuyClassesActivity.class);
							startActivity(intent);
						} else if ("3".equals("" + data.get("product_class_type"))) {
							// 链接类型，打开网页
							Intent intent = new Intent (MyMainactivity, BannerActivity.class);
							intent.putExtra("link_url", "" + data.get("product_class_url"));
							startActivity(intent);
						} else {
							Intent intent = new Intent (MyMainactivity, BusinessClassesActivity.class);
							intent.putExtra("product_class_id", "" + data.get("product_class_id"));
							intent.putExtra("product_class_name", "" + data.get("product_class_name"));
							startActivity(intent);
						}

					}
				}
			});
			gl.addView(view);
		}
		// Added again after the banner header, so the tags sit below the banner.
		givelist.addHeaderView(viewTag);
	}

	/**
	 * Builds one indicator dot per banner. The first dot gets the "unfocused" drawable and the
	 * rest get "focused", the same pattern initHeadVgNum(0) produces. tips is resized before the
	 * null check, so its length always matches length.
	 */
	private void InitGV(int length) {
		tips = new ImageView[length];
		vg.removeAllViews();
		if (MyMainactivity == null) {
			return;
		}
		for (int i = 0; i < length; i++) {
			ImageView imageView = new ImageView(MyMainactivity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					20, 20);
			lp.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(lp);
			tips[i] = imageView;
			if (i == 0) {
				tips[i]
						.setBackgroundResource(R.mipmap.page_indicator_unfocused);
			} else {
				tips[i].setBackgroundResource(R.mipmap.page_indicator_focused);
			}
			vg.addView(imageView);
		}
	}

	/**
	 * The dot at selectItems gets the "unfocused" drawable and every other dot gets "focused", as
	 * in InitGV.
	 */
	private void initHeadVgNum(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i != selectItems) {
				tips[i].setBackgroundResource(R.mipmap.page_indicator_focused);
			} else {
				tips[i]
						.setBackgroundResource(R.mipmap.page_indicator_unfocused);
			}
		}
	}

	private void productRequest(){
		// Credentials are read again on each request so a login made since creation is used.
		userId = ""
				+ Mysharedpreference.getstring(MyMainactivity,
				"login_info", "user_id");
		openKey = ""
				+ Mysharedpreference.getstring(MyMainactivity,
				"login_info", "open_key");
		if (NetWorkHelper.isNetworkAvailable(getActivity())) {
			dismissReloadViewLoading();
			showBaseViewLoading();
			// The timestamp is in seconds. The sign is the MD5 of uid, time and open key joined
			// together: uid "7", time "1000" and key "k" give the MD5 of "71000k".
			final String time = ""
					+ (System.currentTimeMillis() / 1000);
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", userId);
			params.put("timestamp", time);
			params.put("sign", MD5.encode(userId + time + openKey));
			params.put("page", "" + pagenum);
			params.put("perpage", "" + pagemax);
			params.put("last_requested_at", Contant.business_LastUpDateTime);
			VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
					mApplication) {
				@Override
				public void reqSuccess(String result) {
					givelist.setVisibility(View.VISIBLE);
					dismissBaseViewLoading();
					// Runs before the message check, so a reload clears the old lists even when
					// the reply reports failure.
					pull_tools(time);
					isLand = false;
					Map<String, Object> map = JsonUtil
							.getMapForJson(result);
					if (JsonUtil.pasrseMessage(map, getActivity())) {
						// 如果data_version改变了，则重新加载缓存数据
						String shared_data_version_str = Mysharedpreference.getstring(MyMainactivity, "data_version", "data_version");
						// A missing or changed data_version triggers the banner and tag request
						// again.
						if (StringUtils.isEmpty(shared_data_version_str) || !shared_data_version_str.equals(""
								+ map.get("data_version"))) {
    		      productRequestCaches();
						}

						MyMainactivity
								.GetCaches(""
										+ map.get("data_version"));
						MyMainactivity
								.GetWaitImageFile(
										""
												+ map.get("app_boot_cover_url"),
										""
												+ map.get("app_boot_url"));
						// Containers are replaced only for page 1; later pages only append
						// products. pagenum is still the page just requested, since
						// setProductsData increments it afterwards.
						if (pagenum==1) {
							//容器区
							setContainersData(JsonUtil
									.getlistForJson(""
											+ map.get("containers")));
						}

						setProductsData(JsonUtil
								.getlistForJson(""
										+ map.get("products")));

					} else {
						// The failure text is shown and dataLoadEnd stays false, so scrolling to
						// the bottom can retry.
						dataLoadEnd = false;
						loadstateTv.setText("数据请求失败");
					}
				}

				@Override
				public void reqError(String error) {
					isLand = false;
					dataLoadEnd = false;
					// A failed reload must still end the pull animation, since pull_tools never
					// ran.
					if (pull_flag == 1 && pullToRefresh != null) {
						pullToRefresh.refreshFinish(0);
					}
					// When pagenum is above 1, a later page failed and the loaded rows stay
					// visible; otherwise the list is hidden behind the reload view.
					if (pagenum > 1) {
						dismissBaseViewLoading();
						loadstateTv.setText("数据请求失败");
					} else {
						givelist.setVisibility(View.GONE);
						showReloadViewLoading(1);
					}
				}
			};
			VolleyHttpRequest.stringRequestPost(
          BaseClient.accessURL_New + "product", params,
					volleyRequest, "product");
		} else {
			// Without a network the reload view is shown with argument 0, unlike the 1 used for
			// request failures.
			showReloadViewLoading(0);
		}
	}

	//加载banner和顶部分类标签
	private void productRequestCaches() {
		if (NetWorkHelper.isNetworkAvailable(getActivity())) {
			userId = ""
					+ Mysharedpreference.getstring(MyMainactivity,
					"login_info", "user_id");
			openKey = ""
					+ Mysharedpreference.getstring(MyMainactivity,
					"login_info", "open_key");
			final String time = ""
					+ (System.currentTimeMillis() / 1000);
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", userId);
			params.put("timestamp", time);
			params.put("sign", MD5.encode(userId + time + openKey));

			VolleyHandler<String> volleyRequest = new VolleyHandler<String>(
					mApplication) {
				@Override
				public void reqSuccess(String result) {
					Map<String, Object> map = JsonUtil
							.getMapForJson(result);
					if (JsonUtil.pasrseMessage(map, MyMainactivity)) {
						//banner区
						setBannerData(JsonUtil
								.getlistForJson(""
										+ map.get("banners")));

						//顶部标签分类
						addBusinessClassesView(JsonUtil
								.getlistForJson(""
										+ map.get("product_classes")));

					}
				}

				@Override
				public void reqError(String error) {
					// A failed cache request hides the whole list, even if product data is already
					// shown.
					givelist.setVisibility(View.GONE);
					showReloadViewLoading(1);
				}
			};
			VolleyHttpRequest.stringRequestPost(
					BaseClient.accessURL_New + "cache/product", params,
					volleyRequest, "cache/product");
		} else {
			showReloadViewLoading(1);
		}
	}

	//banner区
	private void setBannerData(List<Map<String, Object>> list) {
		// A null or empty banner list removes the banner header; the current banner data is left
		// as it was.
		if (list != null && list.size() > 0) {
			if (listBanner.size() > 0) {
				listBanner.clear();
			}
			listBanner.addAll(list);
			pageAdapter.notifyDataSetChanged();
			//banner
			InitGV(list.size());
			// Cancels any pending tick before scheduling a new one, so a second cache reply does
			// not start a parallel chain.
			handler.removeMessages(1);
			if (listBanner.size() > 1) {
				handler.sendEmptyMessageDelayed(1, 5000);
			}
		} else {
			givelist.removeHeaderView(viewBanner);
			return;
		}
	}

	//容器区
	private void setContainersData(List<Map<String, Object>> list) {
		if (listContainers != null) {
			if (listContainers.size() > 0) {
				listContainers.clear();
			}
			listContainers.addAll(list);
			businessPageAdapter.notifyDataSetChanged();
		}
	}

	//您可能感兴趣的内容
	private void setProductsData(List<Map<String , Object>> list) {
		// A non-empty page advances paging: after page 1 returns items, pagenum becomes 2 for the
		// next scroll load.
		if (list != null && list.size() > 0) {
			dataLoadEnd = false;
			loadstateTv.setText("加载完成");
			pagenum++;

			listProducts.addAll(list);
			productAdapter.notifyDataSetChanged();
		} else {
			// An empty page ends paging. If no products have been loaded, the "interest" title is
			// hidden, and with no containers either the reload view is shown.
			dataLoadEnd = true;
			if (productAdapter.getCount() <= 0) {
				if (listContainers.size() <= 0) {
					showReloadViewLoading(1);
				}
				tv_interest.setVisibility(View.GONE);
			} else {
				tv_interest.setVisibility(View.VISIBLE);
				loadstateTv.setText("已经没有更多了");
			}
		}
	}

	/**
	 * A pull-down keeps the layout so pull_tools and reqError can end its animation, then reloads
	 * from page 1. onLoadMore does nothing because pull-up is turned off.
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
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// State 1 is the dragging state; the pending tick is cancelled while the user drags,
			// and the touch listener's ACTION_UP schedules a new one.
			if (state == 1) {
				handler.removeMessages(1);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The position modulo the banner count selects the matching dot; with 3 banners,
			// position 4 lights dot 1.
			initHeadVgNum(position%listBanner.size());
			currentItem = position;
		}

	}
	
}
