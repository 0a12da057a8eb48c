/*
 * Lists condition maps in a recycled row that shows each entry's name and detail text.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishConditionAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor's list, so the adapter reads the caller's list directly.
	 */
	private List<Map<String, Object>> ConditionMap = new ArrayList<Map<String, Object>>();
	private Context context;

	public PublishConditionAdapter(List<Map<String, Object>> ConditionMap,
			Context context) {

		this.ConditionMap = ConditionMap;
		this.context = context;
	}

	@Override
	public int getCount() {
		return ConditionMap.size();
	}

	@Override
	public Object getItem(int position) {
		return ConditionMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new view gets a fresh holder saved in its tag; a recycled view reuses that holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_publish_condition_item, null);
			viewHolder.publish_condition_details = (TextView) convertView
					.findViewById(R.id.publish_condition_details);
			
			viewHolder.publish_condition_name = (TextView) convertView
					.findViewById(R.id.publish_condition_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// ""+value means a missing key shows the literal text "null".
		viewHolder.publish_condition_details.setText(""+ConditionMap.get(position).get("product_necklace_content"));
		viewHolder.publish_condition_name.setText(""+ConditionMap.get(position).get("product_necklace_name"));
		return convertView;
	}

	private class ViewHolder {
		private TextView publish_condition_details;
		private TextView publish_condition_name;
	}

}
