/*
 * Shows the tracking history of a shipment. initView binds the views and attaches LogisticsAdapter
 * to listMap, then logisticsRequest sends a query built from the company and track_no Intent
 * extras. A response whose message is "ok" has its data rows appended to listMap. An empty
 * response, any other message or a network error hides the list and shows the no-logistics view
 * instead.
 */
package com.dordelio.post.page;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.adapter.LogisticsAdapter;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 物流信息界面
 */
public class LogisticActivity extends BaseActivity implements View.OnClickListener {

	private BaseApplication mApplication;
	private ImageView ivBack;
	private ListView lvLogistics;
	private List<Map<String, Object>> listMap; // 数据源
	private LogisticsAdapter adapter;// 查看物流适配器
	private TextView tv_no_logistics_icon;// 没有物流信息页面的textView
	private View no_logistics_view;// 没有物流信息页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistic);

		initView();
		logisticsRequest();
	}

	/**
	 * 初始化控件和适配器
	 */
	private void initView() {
		// logisticsRequest uses this application object, so initView must run before it, as
		// onCreate does.
		mApplication = (BaseApplication) getApplicationContext();
		
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		lvLogistics = (ListView) findViewById(R.id.list_logistics);
		tv_no_logistics_icon = (TextView) findViewById(R.id.tv_no_logistics_icon);
		no_logistics_view = findViewById(R.id.no_logistics_view);
		MYTypeface.myTypeface(LogisticActivity.this, tv_no_logistics_icon);
		
		// The adapter holds this same list, so rows are added to it in place and then announced
		// with notifyDataSetChanged.
		listMap = new ArrayList<Map<String, Object>>();
		adapter = new LogisticsAdapter(LogisticActivity.this, listMap);
		lvLogistics.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	// 物流信息请求
	private void logisticsRequest() {
		mApplication.baseViewLoadingshow(LogisticActivity.this);

		// Left empty, because both query values travel in the URL itself.
		Map<String, String> params = new HashMap<String, String>();
		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(mApplication) {

			@Override
			public void reqSuccess(String response) {
				if (StringUtils.isEmpty(response)) {
					mApplication.baseViewLoadingdismiss();
					lvLogistics.setVisibility(View.GONE);
					no_logistics_view.setVisibility(View.VISIBLE);
				}else {
					mApplication.baseViewLoadingdismiss();
					Map<String, Object> map = JsonUtil.getMapForJson(response);
					// Only the exact message "ok" counts as success; the rows come from the data
					// field parsed as a list of maps.
					if ("ok".equals(map.get("message") + "")) { // 请求成功
						List<Map<String, Object>> list = JsonUtil.getlistForJson(map.get("data") + "");
	
						listMap.addAll(list);
						adapter.notifyDataSetChanged();
					} else { // 请求失败
						lvLogistics.setVisibility(View.GONE);
						no_logistics_view.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void reqError(String error) {
				lvLogistics.setVisibility(View.GONE);
				no_logistics_view.setVisibility(View.VISIBLE);
				mApplication.baseViewLoadingdismiss();
			}
		};
		
		// The company and tracking number are read from the Intent extras at the moment the
		// request is built; "logistics" is the request tag.
		VolleyHttpRequest.stringRequestPost("http://www.kuaidi100.com/query?" + "&type=" + getIntent().getStringExtra("company") + "&postid="
				+ getIntent().getStringExtra("track_no"), params, volleyRequest, "logistics");
	}
}
