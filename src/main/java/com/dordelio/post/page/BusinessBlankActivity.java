/*
 * Brand picker screen that lists the shared brand list ConstantsClass.listBrands through
 * BusinessBlankAdapter and preselects rows from the "product_brand_ids" intent extra. Each entry
 * in that extra is parsed as a row position, not looked up as an id. Submitting returns the
 * selected positions under the same key, plus their comma-joined names under "blank", with
 * RESULT_OK.
 */
package com.dordelio.post.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.adapter.BusinessBlankAdapter;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.ConstantsClass;
import com.dordelio.post.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择品牌
 */
public class BusinessBlankActivity extends Activity implements View.OnClickListener {
	private TextView tv_title, tv_submit;
	private ImageView iv_back;
	private List<Map<String, Object>> listMap;
	private ListView list_select;
	private BusinessBlankAdapter adapter;
	/**
	 * Raw list from the incoming intent. Its entries are turned into strings, parsed with
	 * Integer.parseInt and used as adapter positions.
	 */
	private List product_brand_ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_blank);

		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_title.setText("选择品牌");
		iv_back.setOnClickListener(this);
		tv_submit.setOnClickListener(this);

		listMap = ConstantsClass.listBrands;
		adapter = new BusinessBlankAdapter(this, listMap);
		list_select = (ListView) findViewById(R.id.list_select);

		list_select.setAdapter(adapter);
		/* 初始化选中 */
		product_brand_ids = getIntent()
				.getStringArrayListExtra("product_brand_ids");
		// A missing extra and an empty one are handled the same way: row 0 is selected.
		if (product_brand_ids == null) {
			adapter.selectPosition(0);// 默认第一个选中
		} else if (product_brand_ids.size() == 0) {
			adapter.selectPosition(0);// 默认第一个选中
		} else {
			for (int i = 0; i < product_brand_ids.size(); i++) {
				// Blank entries are skipped. Any other entry that is not numeric makes
				// Integer.parseInt throw NumberFormatException.
				if(!StringUtils.isEmpty(""+product_brand_ids.get(i))){	
					adapter.selectPosition(Integer.parseInt(""+product_brand_ids.get(i)));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!CommonUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.tv_submit:
				Intent intent=new Intent();
				intent.putExtra("blank", getBlank());
				// The cast assumes getSelectItem hands back an ArrayList, because
				// putStringArrayListExtra needs one.
				intent.putStringArrayListExtra("product_brand_ids", (ArrayList<String>) adapter.getSelectItem());
				setResult(RESULT_OK,intent);
				finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Looks up each selected position in listMap and joins the product_brand_name values with
	 * commas. For example, selections ["0","2"] over names A, B, C give "A,C". An empty brand list
	 * gives "".
	 */
	private String getBlank() {
		String blank ="";
		if (listMap.size() <= 0) {
			return "";
		}
		List<String> selects = adapter.getSelectItem();
		for (int i = 0; i < selects.size(); i++) {
			if (i == 0) {
				blank =blank+listMap.get(
						Integer.parseInt("" + selects.get(i))).get(
						"product_brand_name");
			} else {
				blank =blank+ "," + listMap.get(
						Integer.parseInt("" + selects.get(i))).get(
						"product_brand_name");
			}
		}
		return blank;
	}
}
