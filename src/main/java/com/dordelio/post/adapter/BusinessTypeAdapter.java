/*
 * Renders style filter cells and keeps at most one of them selected, toggling it on tap. The
 * selection is held in two places kept in step: states maps each position, written as a string, to
 * a flag, and selectedItem holds the chosen index or -1. A tap goes from the listener set in
 * getView to selectPosition, which updates both and calls notifyDataSetChanged so that getView
 * repaints the colours. clear resets both in the same way.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordelio.post.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家首页类型筛选GridView Adapter
 */
public class BusinessTypeAdapter extends BaseAdapter {
	private List<Map<String, Object>> listMap;
	private LayoutInflater inflate;
	private Context context;


	/**
	 * Keys are positions as strings; getView adds a false entry for every row it draws unselected.
	 */
	private HashMap<String, Boolean> states;
	private int COLOR1 = Color.parseColor("#4A4A4A");
	private int COLOR2 = Color.parseColor("#F9F9F9");
	private int selectedItem = -1;

	public BusinessTypeAdapter(Context context, List<Map<String, Object>> listMap) {
		this.listMap = listMap;
		this.context = context;
		inflate = LayoutInflater.from(context);
		states = new HashMap<>();
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void clear() {
		selectedItem = -1;
		// Only positions already present in states are reset; getView treats a missing key as
		// unselected anyway.
		for (String item : states.keySet()) {
			states.put(item, false);
		}
		this.notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.item_business_filter_type, parent, false);
		}
		final TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		tv_type.setText(listMap.get(position).get("product_style_name") + "");
		// The listener is replaced on every bind so that a recycled cell reports the position it
		// now shows.
		tv_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPosition(position);
			}
		});

		if (states.get(String.valueOf(position)) != null && states.get(String.valueOf(position))) {
			tv_type.setTextColor(COLOR2);
			tv_type.setBackgroundColor(COLOR1);
		} else {
			tv_type.setTextColor(COLOR1);
			tv_type.setBackgroundResource(R.drawable.tv_border);
			states.put(String.valueOf(position), false);
		}
		return convertView;
	}

	public void selectPosition(int position) {
		// Tapping the selected cell deselects it: select 2, then tap 2 again, and selectedItem
		// becomes -1. Tapping a different cell, say 5, first clears every flag, so 2 turns false
		// and 5 turns true.
		if (states.get(String.valueOf(position)) != null && states.get(String.valueOf(position))) {
            selectedItem = -1;
            states.put(String.valueOf(position), false);
            this.notifyDataSetChanged();
		} else {
            selectedItem = position;
			for (String value : states.keySet()) {
				states.put(value, false);
			}
			states.put(String.valueOf(position), true);
			this.notifyDataSetChanged();
		}
	}
}
