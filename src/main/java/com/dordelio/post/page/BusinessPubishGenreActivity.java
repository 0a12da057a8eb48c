/*
 * Shows product categories in an expandable list for publishing, taking the list from a cached
 * "product_classes" preference when present and otherwise fetching it from the server. onCreate
 * parses the cache before initView, and initView starts the request only when that parse yields
 * nothing. The request's success callback swaps the adapter's list and sets its trade rate values;
 * only the fetched path sets those rates. onResume resets the adapter's flag each time the screen
 * returns to the front.
 */
package com.dordelio.post.page;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.BusiessPublishGenreAdapter;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.MyToast;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessPubishGenreActivity extends BaseActivity implements View.OnClickListener {
	private BaseApplication mApplication;
	private ImageView ivBack;
	private View head_more;
	private TextView head_text;
	private ExpandableListView expandableListView;
	private List<Map<String, Object>> mymap2 = new ArrayList<Map<String, Object>>();
	private BusiessPublishGenreAdapter publishInfoAdapter;
	private DisplayImageOptions optionsImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_genre_publish);
		mApplication = (BaseApplication) getApplication();
		optionsImage = mApplication.initDisplayImageOptions();
		// Cached category JSON; an empty value leaves mymap2 as the empty list it was initialised
		// with.
		String product_classes = Mysharedpreference.getstring(this, "product_classes", "product_classes");
		if (!StringUtils.isEmpty(product_classes)) {
			mymap2 = JsonUtil.getlistForJson(product_classes);
		}
		initView();
	}

	private void initView() {
		baseInitViewLoading();
		ivBack = (ImageView) findViewById(R.id.head_back);
		head_more = findViewById(R.id.head_more);
		head_text = (TextView) findViewById(R.id.head_text);
		expandableListView = (ExpandableListView) findViewById(R.id.expandablelist);
		head_more.setVisibility(View.GONE);
		head_text.setText("选择分类");

		ivBack.setOnClickListener(this);
		// The request starts before publishInfoAdapter is created below, and its success callback
		// uses that adapter, so it relies on the response arriving after initView has finished.
		if (mymap2 == null || mymap2.size() <= 0) {
			RegisterRequest_tab();
		}
		
		publishInfoAdapter = new BusiessPublishGenreAdapter(this, mymap2, optionsImage);
		expandableListView.setAdapter(publishInfoAdapter);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void RegisterRequest_tab() {
		showBaseViewLoading();
		// The "" + prefix turns a missing stored value into the text "null" rather than a null
		// parameter.
		String userId = "" + Mysharedpreference.getstring(this, "login_info", "user_id");
		String openKey = "" + Mysharedpreference.getstring(this, "login_info", "open_key");
		// Timestamp in whole seconds; sign is the MD5 of user id, timestamp and open key joined in
		// that order, e.g. user 7, time t and key k hash the string 7tk.
		String time = "" + System.currentTimeMillis() / 1000;

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("timestamp", time);
		params.put("sign", MD5.encode(userId + time + openKey));

		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {

			@Override
			public void reqSuccess(String response) {
				dismissBaseViewLoading();
				Map<String, Object> map_tab = JsonUtil.getMapForJson(response);
				// Only a response that JsonUtil.pasrseMessage accepts replaces the list; trade
				// rate values are passed as strings, so an absent key becomes "null".
				if (JsonUtil.pasrseMessage(map_tab, BusinessPubishGenreActivity.this)) {
					mymap2 = JsonUtil.getlistForJson(map_tab.get("product_classes").toString());
					publishInfoAdapter.stelist(mymap2);
					publishInfoAdapter.setTrade_rate(""+map_tab.get("trade_rate"),""+map_tab.get("trade_rate_min"),""+map_tab.get("trade_rate_max"));
					publishInfoAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void reqError(String error) {
				// The loading view is dismissed on failure too, leaving the list as it was.
				MyToast.showToast(BusinessPubishGenreActivity.this, "网络请求失败！");
				dismissBaseViewLoading();
			}
		};
		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/class/classes", params,
				volleyRequest,"product/class/classes");
	}

	@Override
	protected void onResume() {
		if (publishInfoAdapter!=null) {
			// Flag is reset to 0 before super.onResume each time the screen comes back.
			publishInfoAdapter.setFLAGE(0);
		}
		super.onResume();
	}
	
}
