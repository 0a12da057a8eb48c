/*
 * Condition picker that lists options cached as JSON in shared preferences under
 * product_necklaces. It returns the chosen product_necklace_id and product_necklace_name to the
 * caller with RESULT_OK. No network request is made, and an empty cache gives an empty list.
 */
package com.dordelio.post.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.BaseActivity;
import com.dordelio.post.R;
import com.dordelio.post.adapter.PublishConditionAdapter;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.MYTypeface;
import com.dordelio.post.utils.Mysharedpreference;
import com.dordelio.post.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishConditionActivity extends BaseActivity implements View.OnClickListener{

	private ListView PublishConditionList;
	private PublishConditionAdapter publishConditionAdapter;
	private TextView head_back,headText;
	private List<Map<String,Object>> ConditionMap=new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_condition);
		finid();
		init();

	}

	private void finid(){
		PublishConditionList=(ListView) findViewById(R.id.PublishConditionList);
		head_back=(TextView) findViewById(R.id.head_back);
		headText=(TextView) findViewById(R.id.head_text);
		
	}
	private void init(){
		headText.setText("成色");
		MYTypeface.myTypeface(this, head_back);
		String product_necklaces=Mysharedpreference.getstring(this, "product_necklaces", "product_necklaces");
		if (!StringUtils.isEmpty(product_necklaces)) {
			// The JSON is parsed before the adapter is created, so the adapter is built on the
			// parsed list. An empty preference keeps the initial empty list.
			ConditionMap= JsonUtil.getlistForJson(product_necklaces);
			
		}
		publishConditionAdapter=new PublishConditionAdapter(ConditionMap, this);
		PublishConditionList.setAdapter(publishConditionAdapter);
		head_back.setOnClickListener(this);
		
		PublishConditionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				Intent intent=new Intent(PublishConditionActivity.this, TransferPublishOneActivity.class);
				// Position indexes ConditionMap, the adapter's list. Both values are turned into
				// text with "" +, so a numeric id is passed as a string.
				intent.putExtra("product_necklace_id", ""+ConditionMap.get(position).get("product_necklace_id"));
				intent.putExtra("product_necklace_name", ""+ConditionMap.get(position).get("product_necklace_name"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			
			// Back leaves through onBackPressed, and no result is set on this path.
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	

}
