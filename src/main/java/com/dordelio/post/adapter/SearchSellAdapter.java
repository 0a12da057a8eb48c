/*
 * Draws sell-search rows: category, keyword-colored name, price, city, view count, and a cover
 * loaded through the application's shared image loader with its cached display options. Rows reuse
 * inflated views through a ViewHolder, so every field, including the image, is set again on each
 * bind.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 搜索结果：转让（封面、分类、名称、价格、城市、浏览数），名称中的关键字标色
 */
public class SearchSellAdapter extends BaseAdapter {

	/**
	 * Held by reference: the search screen adds pages to it and clears it.
	 */
	private List<Map<String, Object>> listMap;
	/**
	 * The keyword is fixed at construction and passed to markKeyword on every bind.
	 */
	private String keyword;
	private Context mycontext;
	private BaseApplication mApplication;
	private DisplayImageOptions optionsImage;

	public SearchSellAdapter(Context context, List<Map<String, Object>> listMap, String keyword) {
		this.mycontext = context;
		this.listMap = listMap;
		this.keyword = keyword;
		// This requires the Application to be BaseApplication; the display options are built once
		// per adapter and reused for every row.
		mApplication = (BaseApplication) context.getApplicationContext();
		optionsImage = mApplication.initDisplayImageOptions();
	}

	@Override
	public int getCount() {
		return listMap.size();
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.item_search_sell, parent, false);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvReadNum = (TextView) convertView.findViewById(R.id.tv_read_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> data = listMap.get(position);
		holder.tvType.setText("" + data.get("parent_commodity_type_name"));
		// markKeyword colors each non-overlapping match of the keyword in the name.
		holder.tvTitle.setText(SearchAllAdapter.markKeyword("" + data.get("commodity_name"), keyword));
		// The price is shown raw after "¥", so 99.5 gives "¥99.5" and a missing price shows
		// "¥null".
		holder.tvPrice.setText("¥" + data.get("price"));
		holder.tvAddress.setText("" + data.get("city"));
		// An empty count shows as 0 views instead of a blank in front of the suffix.
		if (StringUtils.isEmpty("" + data.get("ctr_num"))) {
			holder.tvReadNum.setText("0人看过");
		} else {
			holder.tvReadNum.setText(data.get("ctr_num") + "人看过");
		}

		String image = "" + data.get("cover_url");
		// An empty URL is passed as null so the loader treats it as an empty URI rather than
		// requesting it.
		if (StringUtils.isEmpty(image)) {
			image = null;
		}
		mApplication.imageLoader.displayImage(image, holder.ivCover, optionsImage);
		return convertView;
	}

	private class ViewHolder {
		private ImageView ivCover;
		private TextView tvType, tvTitle, tvPrice, tvAddress, tvReadNum;
	}
}
