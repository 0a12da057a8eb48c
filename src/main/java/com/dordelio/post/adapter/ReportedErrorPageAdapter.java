/*
 * List adapter that shows one text per map, read under the key given at construction, so one class
 * can serve tag lists with different keys. Rows reuse inflated views through a ViewHolder.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;

import java.util.List;
import java.util.Map;

/**
 * 举报/纠错标签列表，每行显示 nameKey 对应的标签名
 */
public class ReportedErrorPageAdapter extends BaseAdapter {

	private List<Map<String, Object>> listMap;
	private Context context;
	private String nameKey;

	/**
	 * The list is kept by reference, so changes to it appear after notifyDataSetChanged.
	 */
	public ReportedErrorPageAdapter(Context context, List<Map<String, Object>> listMap, String nameKey) {
		this.context = context;
		this.listMap = listMap;
		this.nameKey = nameKey;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_reported_error_page, parent, false);
			viewHolder.tv_tag_name = (TextView) convertView.findViewById(R.id.tv_tag_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A map without nameKey shows the text "null", because concatenating null with "" gives
		// that string.
		viewHolder.tv_tag_name.setText("" + listMap.get(position).get(nameKey));
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_tag_name;
	}
}
