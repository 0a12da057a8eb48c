/*
 * Draws need-search rows from a list of result maps and colors the keyword in the name with
 * SearchAllAdapter.markKeyword. Rows reuse inflated views through a ViewHolder, so every field is
 * set again on each bind. The combined search adapter passes one of its section lists here.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 搜索结果：求购（分类、名称、描述、城市、浏览数），名称中的关键字标色
 */
public class SearchNeedAdapter extends BaseAdapter {

	/**
	 * Held by reference: the search screen adds pages to it and clears it.
	 */
	private List<Map<String, Object>> listMap;
	/**
	 * The keyword is fixed at construction, and there is no setter, so a different highlight needs
	 * a new adapter.
	 */
	private String keyword;
	private Context mycontext;

	public SearchNeedAdapter(Context context, List<Map<String, Object>> listMap, String keyword) {
		this.mycontext = context;
		this.listMap = listMap;
		this.keyword = keyword;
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
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.item_search_need, parent, false);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvReadNum = (TextView) convertView.findViewById(R.id.tv_read_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> data = listMap.get(position);
		// These fields use plain concatenation, so a missing key appears as "null".
		holder.tvType.setText("" + data.get("parent_commodity_type_name"));
		holder.tvTitle.setText(SearchAllAdapter.markKeyword("" + data.get("commodity_name"), keyword));
		// The containsKey check keeps an absent description blank, though a key that is present
		// with a null value still shows "null".
		holder.tvDescription.setText(data.containsKey("description") ? "" + data.get("description") : "");
		holder.tvAddress.setText("" + data.get("city"));
		// When StringUtils.isEmpty finds the count empty the row shows 0 views; otherwise the raw
		// value is shown, for example 12 gives "12人看过".
		if (StringUtils.isEmpty("" + data.get("ctr_num"))) {
			holder.tvReadNum.setText("0人看过");
		} else {
			holder.tvReadNum.setText(data.get("ctr_num") + "人看过");
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tvType, tvTitle, tvDescription, tvAddress, tvReadNum;
	}
}
