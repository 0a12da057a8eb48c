/*
 * Brand picker that hands its choice back to the caller through setResult. On open it fetches hot
 * brands from product/brand/hots into HotBrandMap and shows them. Each edit of the search box
 * queries the local brand database on a background thread and posts the rows to mHandler, which
 * swaps them into BrandMap, the list the adapter draws. Picking a row returns brand_name,
 * brand_display and, when present, brand_id. Pressing Enter returns the typed text, and the
 * no-brand option returns an empty name. The exit paths close the brand database before leaving.
 */
package com.dordelio.post.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.BaseClient;
import com.dordelio.post.R;
import com.dordelio.post.adapter.PublishBrandAdapter;
import com.dordelio.post.datebase.Datecache.BrandInfo;
import com.dordelio.post.datebase.Datecache.BrandbaseUtil;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MD5;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;
import com.dordelio.post.utils.Volley.VolleyHandler;
import com.dordelio.post.utils.Volley.VolleyHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishBrandActivity extends BaseActivity implements View.OnClickListener{

	private TextView brand_cancel;
	private ListView publish_brand_list;
	private EditText brand_edit_text;
	private View hot_brand_view,haed_view;
	private TextView null_date,null_date_dec;
	private PublishBrandAdapter publishBrandAdapter;

	private String SeachString;
	private BaseApplication mApplication;
	private String userId="",openKey="";

	/**
	 * Placeholder row that holds the current search text with an empty id and alias. It is one
	 * shared instance, renamed on each search and put first in the results so the typed text
	 * itself can be picked.
	 */
	private BrandInfo FristBrand;
	private List<BrandInfo> BrandMap=new ArrayList<BrandInfo>(); //查询结果数组
	private List<BrandInfo> HotBrandMap=new ArrayList<BrandInfo>(); //热门品牌数组
	private BrandbaseUtil brandbaseUtil;

	/**
	 * Message code for search results posted from the worker thread to mHandler.
	 */
	private final int UPDATEMSG = 2;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// For UPDATEMSG, obj holds the search's rows, which replace BrandMap here on the main
			// thread. No rows means the search is empty, so the hot-brand header is shown and the
			// hot list is put back; otherwise the header is hidden.
			switch(msg.what){
				case UPDATEMSG:
					// The list scrolls back to the top so the new first row, the typed text, is
					// visible.
					publish_brand_list.smoothScrollToPosition(0);
					BrandMap.clear();
					BrandMap.addAll((List<BrandInfo>) msg.obj);
					if(BrandMap.isEmpty()){
						haed_view.setVisibility(View.VISIBLE);
						BrandMap.addAll(HotBrandMap);
					}else{
						haed_view.setVisibility(View.GONE);
					}

					publishBrandAdapter.notifyDataSetChanged();
					break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_brand);
		userId = ""+Mysharedpreference.getstring(this, "login_info", "user_id");
		openKey = ""+Mysharedpreference.getstring(this, "login_info", "open_key");
		mApplication= (BaseApplication) getApplication();

		FristBrand = new BrandInfo();
		FristBrand.setBrand_id("");
		FristBrand.setBrand_alias("");

		finid();
		init();
		// Hot brands are requested only after init has built the adapter on BrandMap, because the
		// response appends to that list and notifies the adapter.
		HotBrandRequest();
	}
	private void finid(){
		brand_cancel=(TextView) findViewById(R.id.brand_cancel);
		publish_brand_list=(ListView) findViewById(R.id.publish_brand_list);
		brand_edit_text=(EditText) findViewById(R.id.brand_edit_text);
		hot_brand_view=findViewById(R.id.hot_brand_view);
		haed_view=findViewById(R.id.haed_view);
		null_date=(TextView)findViewById(R.id.null_date);
		null_date_dec=(TextView)findViewById(R.id.null_date_dec);
		brand_edit_text.setFocusable(true);
	}

	private void init(){
		null_date.setText("无品牌");
		null_date_dec.setText("无品牌、未知品牌选项");
		brandbaseUtil= new BrandbaseUtil(this);
		publishBrandAdapter= new PublishBrandAdapter(BrandMap, this);
		publish_brand_list.setAdapter(publishBrandAdapter);
		brand_cancel.setOnClickListener(this);
		null_date.setOnClickListener(this);
		null_date_dec.setOnClickListener(this);
		OnClickListener();
	}


	private void OnClickListener(){
		brand_edit_text.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 // Enter on key-up with non-empty text returns the raw typed text as both name and
				 // display, with no brand_id, and finishes. The method returns false, so the key
				 // event still reaches the EditText.
				 if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && !StringUtils.isEmpty(brand_edit_text.getText().toString())) {
					 //1.获取InputMethodManager
					 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					 if (imm != null) {
						 imm.hideSoftInputFromWindow(getWindow().getDecorView()
								 .getWindowToken(), 0);
					 }
					 brandbaseUtil.CloseDB();
					 Intent intent = new Intent(PublishBrandActivity.this, TransferPublishOneActivity.class);
					 intent.putExtra("brand_display", brand_edit_text.getText().toString());
					 intent.putExtra("brand_name", brand_edit_text.getText().toString());
					 setResult(RESULT_OK, intent);
					 finish();
				 }
				return false;
			}
			});

			brand_edit_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit starts a thread that looks the rows up in the local brand database.
				// They go through mHandler so BrandMap and the adapter change on the main thread.
				SeachString = s.toString();
				new Thread(){
					@Override
					public void run() {
						List<BrandInfo> found = new ArrayList<BrandInfo>();
						// Whitespace-only input trims to empty, so no query runs and an empty list
						// is posted. The handler then brings back the hot list.
						SeachString=SeachString.trim();
						Message message_data=new Message();
						FristBrand.setBrand_name(SeachString);
						if (!StringUtils.isEmpty(SeachString)) {

							found.addAll(brandbaseUtil.queryByname(SeachString));
							// The typed text is inserted at index 0, so any non-blank search
							// yields at least one row. The hot list therefore returns only for
							// blank input.
							found.add(0, FristBrand);
						}
						message_data.obj=found;
					    message_data.what=UPDATEMSG;
						mHandler.sendMessage(message_data);
					}
				}.start();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	});


		publish_brand_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				// The adapter is built on BrandMap, so position indexes that list directly. The
				// placeholder row has an empty id and therefore sends no brand_id.
				String brand_id= BrandMap.get(position).getBrand_id();

				Intent intent = new Intent(PublishBrandActivity.this, TransferPublishOneActivity.class);
                if (!StringUtils.isEmpty(brand_id)){
					intent.putExtra("brand_id", brand_id);
				}

				String Brand_alias = BrandMap.get(position).getBrand_alias();
				// The display text is the name alone when the alias is empty, and name/alias
				// otherwise: name "A" with alias "B" shows "A/B". brand_name carries the bare name
				// in both cases.
				if (StringUtils.isEmpty(Brand_alias)){
				  intent.putExtra("brand_display", BrandMap.get(position).getBrand_name());}
				else{
				  intent.putExtra("brand_display", BrandMap.get(position).getBrand_name() + "/" + Brand_alias);
				}
				intent.putExtra("brand_name", BrandMap.get(position).getBrand_name());
				setResult(RESULT_OK, intent);
				brandbaseUtil.CloseDB();
				finish();
		}
	});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.brand_cancel:
				onBackPressed();
				break;
			// Both no-brand views return an empty brand_name with the display text "无品牌" and no
			// brand_id.
			case R.id.null_date:
			case R.id.null_date_dec:
				brandbaseUtil.CloseDB();
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
				Intent intent = new Intent(PublishBrandActivity.this, TransferPublishOneActivity.class);
				intent.putExtra("brand_name", "");
				intent.putExtra("brand_display", "无品牌");
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}

	// 热门品牌
	private void HotBrandRequest() {
		mApplication.baseViewLoadingshow(this);
		String time = (System.currentTimeMillis() / 1000) + "";

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("timestamp", time);
		params.put("sign", MD5.encode(userId + time + openKey));

		VolleyHandler<String> volleyRequest = new VolleyHandler<String>(this) {
			@Override
			public void reqSuccess(String result) {
				mApplication.baseViewLoadingdismiss();
				Map<String, Object> map = JsonUtil.getMapForJson(result);

				if (JsonUtil.pasrseMessage(map, PublishBrandActivity.this)) {
					// Each entry of instrument_brands becomes a BrandInfo, with
					// instrument_brand_nickname as its alias. The list is kept in HotBrandMap so a
					// blank search can restore it later.
					List<Map<String, Object>> HotDate=JsonUtil.getlistForJson(""+map.get("instrument_brands"));
					for (int i = 0; i <HotDate.size(); i++) {
						BrandInfo brandInfo=new BrandInfo();
						brandInfo.setBrand_id(""+HotDate.get(i).get("instrument_brand_id"));
						brandInfo.setBrand_name(""+HotDate.get(i).get("instrument_brand_name"));
						brandInfo.setBrand_alias(""+HotDate.get(i).get("instrument_brand_nickname"));
						HotBrandMap.add(brandInfo);
					}

					// Hot brands are appended to BrandMap for the first view. If the request
					// fails, the list stays empty until the user searches.
					BrandMap.addAll(HotBrandMap);
					publishBrandAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void reqError(String error) {
				mApplication.baseViewLoadingdismiss();
			}
		};

		VolleyHttpRequest.stringRequestPost(BaseClient.accessURL_New + "product/brand/hots", params, volleyRequest,
				"product/brand/hots");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The database is closed after the base class handles back, and onDestroy closes it again.
		// Every way out of the screen therefore ends with CloseDB called at least once.
		brandbaseUtil.CloseDB();
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		brandbaseUtil.CloseDB();
	}

}
