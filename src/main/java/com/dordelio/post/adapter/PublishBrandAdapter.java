/*
 * Lists BrandInfo entries in a recycled single-text row. The row shows the brand name, followed by
 * the alias when there is one.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.datebase.Datecache.BrandInfo;
import com.dordelio.post.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PublishBrandAdapter extends BaseAdapter {

	/**
	 * The empty initial list is replaced by the constructor's argument, so the adapter reads the
	 * caller's list directly.
	 */
	private List<BrandInfo> BrandMap = new ArrayList<BrandInfo>();
	private Context context;

	public PublishBrandAdapter(List<BrandInfo> BrandMap, Context context) {

		this.BrandMap = BrandMap;
		this.context = context;
	}

	@Override
	public int getCount() {
		return BrandMap.size();
	}

	@Override
	public Object getItem(int position) {
		return BrandMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder is created only for new views; recycled views get it back from their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_publish_brand_item, null);
			viewHolder.publish_brand_name = (TextView) convertView
					.findViewById(R.id.publish_brand_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With name "X" and an empty alias the row shows "X"; with alias "Y" it shows "X/Y".
		String Brand_alias = BrandMap.get(position).getBrand_alias();
		if (StringUtils.isEmpty(Brand_alias)) {
			viewHolder.publish_brand_name.setText(BrandMap.get(position)
					.getBrand_name());
		} else {
			viewHolder.publish_brand_name.setText(BrandMap.get(position)
					.getBrand_name()+"/"+Brand_alias);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView publish_brand_name;
	}

}
