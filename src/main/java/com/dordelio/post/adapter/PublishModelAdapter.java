/*
 * Lists ModeInfo entries in a recycled single-text row that shows each mode name.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;
import com.dordelio.post.datebase.Datecache.ModeInfo;

import java.util.ArrayList;
import java.util.List;

public class PublishModelAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor's list, so getCount and getView follow the caller's list.
	 */
	private List<ModeInfo> ModelMap = new ArrayList<ModeInfo>();
	private Context context;

	public PublishModelAdapter(List<ModeInfo> ModelMap, Context context) {

		this.ModelMap = ModelMap;
		this.context = context;
	}

	@Override
	public int getCount() {
		return ModelMap.size();
	}

	@Override
	public Object getItem(int position) {
		return ModelMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder is created for new views only; recycled views return it from their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_publish_model_item, null);
			viewHolder.publish_model_name = (TextView) convertView
					.findViewById(R.id.publish_model_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The mode name is shown as returned, without any fallback text.
		viewHolder.publish_model_name.setText(ModelMap.get(position).getMode_name());
		return convertView;
	}

	private class ViewHolder {
		private TextView publish_model_name;
	}

}
